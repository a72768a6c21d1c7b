package media;

import android.view.View;

/**
 * Keeps a tutorial page's video player view so the page can stop playback when it is left.
 */
public class VideoHolder {

    public final View playerView;
    public final int videoIndex;

    public VideoHolder(View playerView) {
        this(playerView, 0);
    }

    public VideoHolder(View playerView, int videoIndex) {
        this.playerView = playerView;
        this.videoIndex = videoIndex;
    }
}
