/*
 * Stand-in for Crashlytics' CrashlyticsController (the library is not served here). Only the members the code names.
 */
package y6;

public class n_2 {
    public f_2 d = new f_2();
    public Object i;
    public Thread.UncaughtExceptionHandler l;

    public n_2(Object... parts) {
    }
}
