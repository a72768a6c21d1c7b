package app.installer.pages;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

/**
 * Shows the video and the play button and hides the preview image and the progress bar; the
 * play button stays visible in both states.
 */
public class ShowVideoTask implements Runnable {

    public final MediaPlayerViewImpl view;

    public ShowVideoTask(MediaPlayerViewImpl view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.videoView.setVisibility(View.VISIBLE);
        view.playButton.setVisibility(View.VISIBLE);
        view.previewImage.setVisibility(View.GONE);
        view.progressBar.setVisibility(View.GONE);
    }
}
