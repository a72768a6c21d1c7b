package app.stream;

public class SyncHelper {
    /**
     * barrier only takes and releases this monitor. It never holds it.
     */
    public static final Object lock = new Object();
    public static volatile boolean ready;
    //waits until the lock is free
    public static Runnable barrier = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
            }
        }
    };
}
