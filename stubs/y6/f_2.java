/*
 * Stand-in for Crashlytics' CrashlyticsBackgroundWorker (the library is not served here). Only the members the code names.
 */
package y6;

public class f_2 {
    public y4.h_2 b(Object callable) {
        return new y4.h_2();
    }
}
