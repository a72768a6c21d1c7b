package app.installer.pages;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

/**
 * Hides the video and the progress bar and shows the preview image and the play button. Posted as a Runnable so it runs on the
 * view's thread.
 */
public class ShowPreviewTask implements Runnable {

    public final MediaPlayerViewImpl view;

    public ShowPreviewTask(MediaPlayerViewImpl view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.videoView.setVisibility(View.GONE);
        view.progressBar.setVisibility(View.GONE);
        view.previewImage.setVisibility(View.VISIBLE);
        view.playButton.setVisibility(View.VISIBLE);
    }
}
