/*
 * On any media player error, stops playback on the public clip screen with false and returns true,
 * so the error counts as handled and the completion listener is not also called.
 */
package app.ui;

import android.media.MediaPlayer;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public class PublicClipErrorListener implements MediaPlayer.OnErrorListener {
    public final ActivityPublicClipFlow flow;
    public PublicClipErrorListener(ActivityPublicClipFlow activity) {
        this.flow = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        flow.stopPlayback(false);
        return true;
    }
}
