/*
 * Drives an on-screen recording indicator from two self-rescheduling tasks: blinkTask toggles the
 * record icon every 500 ms and timerTask shows elapsed recording time every 1000 ms. Each task
 * makes its view change through activity.runOnUiThread and posts itself again on handler only
 * while running is true. IndicatorStarter and IndicatorStopper flip running and add or remove
 * these tasks, so running is the switch both tasks read.
 */
package app.stream;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.R;

public class RecordIndicator {
    public ActivityCamera activity;
    public TextView timerView;
    public ImageView recordIcon;
    public Handler handler;
    /**
     * Volatile because it is read both inside the handler tasks and inside the UI runnables they
     * post.
     */
    public volatile boolean running = false;
    public long startTime;
    public boolean iconOn = false;
    public Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            Runnable updated = new Runnable() {
                @Override public void run() {
                    // Checked again on the UI thread, so a toggle queued just before a stop does
                    // not flip the icon afterwards.
                    if(running) {
                        if (iconOn) {
                            recordIcon.setImageResource(R.drawable.record_off);
                            iconOn = false;
                        } else if (!iconOn) {
                            recordIcon.setImageResource(R.drawable.record_on_glow);
                            iconOn = true;
                        }
                    }
                }
            };
            activity.runOnUiThread(updated);
            // Once running is false the task stops posting itself and the chain ends.
            if(running && handler != null) handler.postDelayed(blinkTask, 500);
        }
    };

    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            Runnable updated = new Runnable() {
                @Override public void run() {
                    if(running) {
                        // Elapsed time counts from ActivityCamera.recordingStartMs. startTime is
                        // only overwritten with the current time on each tick.
                        startTime = System.currentTimeMillis();
                        // Example: a recordingStartMs of 10000 and a tick at 75000 give 65000 ms,
                        // which is passed to formatDuration.
                        long diff = startTime - ActivityCamera.recordingStartMs;
                        timerView.setText(activity.formatDuration(diff));
                    }
                    else timerView.setText(activity.formatDuration(0));
                }
            };
            activity.runOnUiThread(updated);
            if(running && handler != null) handler.postDelayed(timerTask, 1000);
        }
    };

    public RecordIndicator(ActivityCamera activity, TextView timerView, ImageView recordIcon, Handler handler) {
        this.activity = activity;
        this.timerView = timerView;
        this.recordIcon = recordIcon;
        this.handler = handler;
    }
}
