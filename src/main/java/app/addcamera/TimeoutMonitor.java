/*
 * Gives each device at most one 40-second timeout. startTimeoutMonitor2 registers a semaphore with
 * no permits and runs a TimeoutTask on an RxJava io thread that waits on it. releaseMonitor hands
 * out the permit and forgets the device, so the wait ends without the timeout action.
 */
package app.addcamera;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import app.device.CameraDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class TimeoutMonitor {

    public final CompositeDisposable scheduler = new CompositeDisposable();

    public final Map<CameraDevice, Semaphore> semaphores = new HashMap<>();

    public void releaseMonitor(CameraDevice device) {
        Semaphore semaphore = semaphores.get(device);
        if (semaphore != null) {
            semaphore.release();
        }
        // The entry is removed even when none exists, so calling this after a timeout changes
        // nothing.
        semaphores.remove(device);
    }

    public void startTimeoutMonitor2(final CameraDevice device, Runnable timeout) {
        // A second start while a device is monitored is ignored, so the first timeout action stays
        // in force.
        if (semaphores.containsKey(device)) {
            String msg = String.format("startTimeoutMonitor(%s) Already monitoring!", device.shadowKeyText);
            return;
        }

        // With no permits, the wait blocks until releaseMonitor, and a release that comes before
        // the task starts still ends the wait at once.
        Semaphore semaphore = new Semaphore(0);

        semaphores.put(device, semaphore);

        CompositeDisposable bag = scheduler;
        TimeoutTask t = new TimeoutTask(TimeoutMonitor.this, semaphore, timeout, device);
        bag.add(Observable.fromCallable(t).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe());
    }

}
