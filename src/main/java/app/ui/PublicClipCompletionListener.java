/*
 * When a public clip finishes playing, stops playback on the public clip screen, passing true
 * where the error listener for the same screen passes false.
 */
package app.ui;

import android.media.MediaPlayer;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public class PublicClipCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ActivityPublicClipFlow flow;
    public PublicClipCompletionListener(ActivityPublicClipFlow activity) {
        this.flow = activity;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        flow.stopPlayback(true);
    }
}
