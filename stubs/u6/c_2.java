/*
 * Stand-in for Crashlytics' startup task (the library is not served here). Only the members the code names.
 */
package u6;

public class c_2 implements java.util.concurrent.Callable<Object> {
    public c_2(boolean initInBackground, y6.u_2 core, f7.d_2 settingsController) {
    }

    @Override
    public Object call() {
        return null;
    }
}
