/*
 * Stand-in for Crashlytics' CrashlyticsReport (the library is not served here). Only the members the code names.
 */
package crash;

public class CrashReport {
    public static final java.nio.charset.Charset CHARSET = java.nio.charset.Charset.forName("UTF-8");
}
