/*
 * Once the event video is prepared, hides the thumbnail, the progress bar and the seek bar
 * controller. It then closes the pending video analytics timer with a showframe lap, marks it
 * started and sends it.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;

import app.account.EventTimer;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

public class EventFlowPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ActivityEventFlow flow;

    public EventFlowPreparedListener(ActivityEventFlow miniPlayer) {
        this.flow = miniPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        flow.thumbnailImage.setVisibility(View.GONE);
        flow.progressBar.setVisibility(View.GONE);
        flow.seekBarController.hide();

        EventTimer eventTimer = flow.videoAnalytics;
        if (eventTimer != null) {
            eventTimer.lap("showframe");
            eventTimer.started = true;
            eventTimer.send();
            // With the field cleared, a later prepare finds no timer, so this timer is sent only
            // once.
            flow.videoAnalytics = null;
        }
    }
}
