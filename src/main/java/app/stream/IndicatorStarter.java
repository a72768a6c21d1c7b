/*
 * Starts a RecordIndicator: if it isn't already running, posts its blink and timer tasks to its
 * handler and marks it running, so each task then reschedules itself.
 */
package app.stream;

public class IndicatorStarter implements Runnable {
    public final RecordIndicator indicator;

    public IndicatorStarter(RecordIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        // The guard keeps a second start from posting a second copy of each task chain.
        if (!indicator.running) {
            Runnable blinkTask = indicator.blinkTask;
            if (indicator.handler != null) indicator.handler.post(blinkTask);
            Runnable timerTask = indicator.timerTask;
            if (indicator.handler != null) indicator.handler.post(timerTask);
            indicator.running = true;
        }
    }
}
