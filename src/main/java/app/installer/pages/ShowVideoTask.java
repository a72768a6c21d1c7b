package app.installer.pages;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

/**
 * Shows video and frame and hides preview and overlay; frame stays visible in both states.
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
        view.frameView.setVisibility(View.VISIBLE);
        view.previewView.setVisibility(View.GONE);
        view.overlayView.setVisibility(View.GONE);
    }
}
