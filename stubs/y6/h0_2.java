/*
 * Stand-in for Crashlytics' Utils (the library is not served here). Only the members the code names.
 */
package y6;

public class h0_2 {
    public static java.util.concurrent.ExecutorService a;

    public static Object a(y4.h_2 task) throws Exception {
        return null;
    }
}
