/*
 * Any playback error resets the cell to the poster; returning true marks the error handled, so the
 * completion listener is not also invoked.
 */
package app.evvinor.ui;

import android.media.MediaPlayer;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoFragment fragment;

    public VideoErrorListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        fragment.showPoster();
        return true;
    }
}
