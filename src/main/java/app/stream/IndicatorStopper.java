/*
 * Stops a RecordIndicator: clears running, removes the pending blink and timer tasks from its
 * handler, then on the UI thread resets the timer text to a formatted zero and the icon to off.
 */
package app.stream;

import com.pelvilor.manythingviewer.R;

public class IndicatorStopper implements Runnable {
    public final RecordIndicator indicator;

    public IndicatorStopper(RecordIndicator indic) {
        indicator = indic;
    }

    @Override
    public void run() {
        if (indicator.running) {
            // Cleared before the callbacks are removed, so a tick that is already executing sees
            // false and does not post itself again.
            indicator.running = false;
            indicator.handler.removeCallbacks(indicator.blinkTask);
            indicator.handler.removeCallbacks(indicator.timerTask);

            Runnable updated = new Runnable() {
                @Override
                public void run() {
                    indicator.timerView.setText(indicator.activity.formatDuration(0));
                    indicator.recordIcon.setImageResource(R.drawable.record_off);
                    indicator.iconOn = false;
                }
            };
            indicator.activity.runOnUiThread(updated);
        }
    }
}
