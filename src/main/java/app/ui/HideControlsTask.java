/*
 * Hides the event flow's pause and replay buttons, and also the seek bar while video plays, unless
 * lastStartTime is less than 3000 ms old.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

public class HideControlsTask implements Runnable {
    public final ActivityEventFlow activity;

    public HideControlsTask(ActivityEventFlow activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        long lastStartTime = activity.lastStartTime;
        final long delay = 3000;
        // Example: lastStartTime 1000 and now 3500 give 2500, so nothing is hidden yet.
        if (currentTime - lastStartTime < delay) {
            return;
        }
        try {
            activity.pauseButton.setVisibility(View.GONE);
            activity.replayButton.setVisibility(View.GONE);

            if (activity.videoView.isPlaying()) {
                activity.seekBarController.hide();
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
