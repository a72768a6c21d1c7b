/*
 * Stand-in for Crashlytics' analytics event receiver (the library is not served here). Only the members the code names.
 */
package crashreport;

public class CrashEventCollector {
    public final java.util.List<breadcrumbs.Breadcrumb> subscribers = new java.util.ArrayList<>();
    public Object collector;
    public Object listener;
}
