/*
 * Stand-in for Crashlytics' marker check task (the library is not served here). Only the members the code names.
 */
package y6;

public class v_2 implements java.util.concurrent.Callable<Object> {
    public v_2(u_2 core) {
    }

    @Override
    public Object call() {
        return Boolean.FALSE;
    }
}
