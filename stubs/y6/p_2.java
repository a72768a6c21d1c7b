/*
 * Stand-in for Crashlytics' session start task (the library is not served here). Only the members the code names.
 */
package y6;

public class p_2 implements java.util.concurrent.Callable<Object> {
    public p_2(n_2 controller, String sessionId) {
    }

    @Override
    public Object call() {
        return null;
    }
}
