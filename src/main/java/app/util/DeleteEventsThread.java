/*
 * Background thread that deletes one alert through AccountManager with values carried by a
 * DeleteEventsRunnable, then finishes the activity if asked.
 */
package app.util;

import app.account.AccountManager;

import java.io.IOException;

/**
 * Class represents thread only for deletingAlert events.
 */

public class DeleteEventsThread extends Thread {
    public final DeleteEventsRunnable runnable;

    public DeleteEventsThread(DeleteEventsRunnable runnable) {
        super();

        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            AccountManager.instance.deleteAlert(this.runnable.alertId, runnable.device);
        } catch (IOException e) {
            e.getMessage();
        }

        // Reached even after a swallowed IOException, so the activity closes whether or not
        // deletion succeeded.
        if (runnable.finishActivity) {
            runnable.activity.finish();
        }
    }
}
