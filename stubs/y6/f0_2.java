/*
 * Stand-in for Crashlytics' SessionReportingCoordinator (the library is not served here). Only the members the code names.
 */
package y6;

public class f0_2 {
    public static f0_2 b(Object... parts) {
        return new f0_2();
    }
}
