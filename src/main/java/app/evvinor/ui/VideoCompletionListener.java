/*
 * When playback ends, returns the video cell to its poster state through the fragment's
 * showPoster.
 */
package app.evvinor.ui;

import android.media.MediaPlayer;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoFragment fragment;

    public VideoCompletionListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        fragment.showPoster();
    }
}
