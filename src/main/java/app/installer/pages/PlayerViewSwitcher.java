package app.installer.pages;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

/**
 * Meant to be posted to the UI thread. It hides every other layer so only contentView stays
 * visible.
 */
public class PlayerViewSwitcher implements Runnable {

    public final MediaPlayerViewImpl playerView;

    public PlayerViewSwitcher(MediaPlayerViewImpl playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        playerView.overlayView.setVisibility(View.GONE);
        playerView.progressView.setVisibility(View.GONE);
        playerView.messageView.setVisibility(View.GONE);
        playerView.contentView.setVisibility(View.VISIBLE);
    }
}
