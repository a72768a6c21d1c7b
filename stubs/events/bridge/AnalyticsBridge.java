/*
 * Stand-in for Crashlytics' analytics event receiver bridge (the library is not served here). Only the members the code names.
 */
package events.bridge;

public class AnalyticsBridge {
    public events.EventListener listener;
}
