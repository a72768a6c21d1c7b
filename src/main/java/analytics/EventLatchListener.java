/*
 * Logs an event through the crash holder's logger, then blocks the caller until an "_ae" app event
 * arrives or the timeout passes. onEvent holds the lock, puts a fresh one-count latch in the
 * volatile field, logs, and waits on that latch. onAppEvent reads the field and counts it down
 * only for "_ae". Because of the lock, only one onEvent waits at a time. Clearing the field
 * afterwards makes any "_ae" that arrives with no wait in progress do nothing.
 */
package analytics;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.EventLogger;
import crash.CrashReportHolder;

public class EventLatchListener implements HttpClient, AnalyticsListener {
    public final Object lock = new Object();
    public volatile CountDownLatch latch;
    public final CrashReportHolder analytics;
    private final int timeout;
    private final TimeUnit unit;

    public EventLatchListener(CrashReportHolder analytics, int timeout, TimeUnit unit) {
        this.analytics = analytics;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void onAppEvent(String name, Bundle params) {
        // The volatile field is read once, so a reset to null between the check and countDown
        // cannot fail.
        CountDownLatch latch = this.latch;
        if (latch != null) {
            if ("_ae".equals(name)) {
                latch.countDown();
            }
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        synchronized (lock) {
            Objects.toString(params);
            // The latch is created before logEvent, so an "_ae" raised while logging still
            // releases this wait.
            latch = new CountDownLatch(1);
            ((EventLogger) analytics.logger).logEvent("clx", name, params);
            try {
                // Returns after the configured timeout whether or not "_ae" arrived; an interrupt
                // also ends the wait early.
                latch.await(timeout, unit);
            } catch (InterruptedException ignored) {
            }
            latch = null;
        }
    }
}
