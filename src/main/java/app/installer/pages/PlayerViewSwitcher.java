package app.installer.pages;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.InstallerScreens.MediaPlayerViewImpl;

/**
 * Meant to be posted to the UI thread. It hides every other layer so only the video view stays
 * visible.
 */
public class PlayerViewSwitcher implements Runnable {

    public final MediaPlayerViewImpl playerView;

    public PlayerViewSwitcher(MediaPlayerViewImpl playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        playerView.previewImage.setVisibility(View.GONE);
        playerView.progressBar.setVisibility(View.GONE);
        playerView.playButton.setVisibility(View.GONE);
        playerView.videoView.setVisibility(View.VISIBLE);
    }
}
