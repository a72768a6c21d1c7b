/*
 * Stand-in for Crashlytics' report task (the library is not served here). Only the members the code names.
 */
package y6;

public class t_2 implements Runnable {
    public t_2(u_2 core, f7.d_2 settingsController) {
    }

    @Override
    public void run() {
    }
}
