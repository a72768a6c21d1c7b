/*
 * Waits up to 40 seconds for the device's permit. If no permit arrives, it runs the timeout action
 * and then drops the device's entry. An interrupt, as when the monitor's disposables are disposed,
 * ends the wait with no action.
 */
package app.addcamera;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.device.CameraDevice;

public final class TimeoutTask implements Callable {

    public final TimeoutMonitor monitor;
    public final Semaphore permit;
    public final Runnable onTimeout;
    public final CameraDevice device;

    public TimeoutTask(TimeoutMonitor monitor, Semaphore permit, Runnable onTimeout, CameraDevice device) {
        this.monitor = monitor;
        this.permit = permit;
        this.onTimeout = onTimeout;
        this.device = device;
    }

    @Override
    public final Object call() {
        try {
            if (!permit.tryAcquire(40L, TimeUnit.SECONDS)) {
                onTimeout.run();
                // Removal comes after the action, so during it the device still counts as
                // monitored, and a startTimeoutMonitor2 call for it is ignored.
                monitor.semaphores.remove(device);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return Boolean.TRUE;
    }

}
