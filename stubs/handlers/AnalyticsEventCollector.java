/*
 * Stand-in for ExoPlayer's AnalyticsCollector (the library is not served here). Only the members the code names.
 */
package handlers;

public class AnalyticsEventCollector {
    public final java.util.Map eventTimeMap = new java.util.HashMap();
}
