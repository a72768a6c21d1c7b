/*
 * Stand-in for Crashlytics' ExecutorUtils (the library is not served here). Only the members the code names.
 */
package y6;

public class c0_2 {
    public static java.util.concurrent.ExecutorService a(String name) {
        return java.util.concurrent.Executors.newSingleThreadExecutor();
    }
}
