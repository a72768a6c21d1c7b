/*
 * When event playback finishes, increments the static ShareCounter count and stops playback and
 * analytics on the event flow screen with completion set to true and the reason
 * playback_completed.
 */
package app.ui;

import android.media.MediaPlayer;

import app.account.ShareCounter;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

public class EventFlowCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ActivityEventFlow flow;

    public EventFlowCompletionListener(ActivityEventFlow miniPlayer) {
        this.flow = miniPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ShareCounter.count++;
        flow.stopPlaybackAndAnalytics(true, "playback_completed");
    }
}
