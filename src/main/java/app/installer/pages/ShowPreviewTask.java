package app.installer.pages;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

/**
 * Hides video and overlay and shows preview and frame. Posted as a Runnable so it runs on the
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
        view.overlayView.setVisibility(View.GONE);
        view.previewView.setVisibility(View.VISIBLE);
        view.frameView.setVisibility(View.VISIBLE);
    }
}
