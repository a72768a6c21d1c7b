/*
 * Stand-in for Crashlytics' CrashlyticsOriginAnalyticsEventLogger's listener (the library is not served here). Only the members the code names.
 */
package crashreport;

public class EventRelay {
    public Object collector;
    public Object listener;
}
