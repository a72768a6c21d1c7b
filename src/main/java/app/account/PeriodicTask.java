package app.account;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Calls its listener once a minute on its own handler thread while running. The starter creates
 * thread and handler under lock and posts tick once; tick then reposts itself until stop.
 */
public class PeriodicTask {

    public interface ClipListener {
        /** Called on the task's thread at every tick. */
        void onTick();
    }

    public static final long INTERVAL_MS = 60 * 1000;

    public final ClipListener listener;

    /** Guards running, thread and handler. */
    public final Object lock = new Object();
    public volatile boolean running = false;
    public HandlerThread thread;
    public Handler handler;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            listener.onTick();
            synchronized (lock) {
                if (running && handler != null) {
                    handler.postDelayed(tick, INTERVAL_MS);
                }
            }
        }
    };

    public PeriodicTask(ClipListener listener) {
        this.listener = listener;
    }

    /** Ends the ticks and quits the thread. A later start needs a new thread and handler. */
    public void stop() {
        synchronized (lock) {
            running = false;
            if (handler != null) {
                handler.removeCallbacks(tick);
                handler.getLooper().quit();
                handler = null;
            }
            thread = null;
        }
    }
}
