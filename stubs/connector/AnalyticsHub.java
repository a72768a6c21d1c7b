/*
 * Stand-in for Firebase's AnalyticsConnector (the library is not served here). Only the members the code names.
 */
package connector;

public interface AnalyticsHub {
    interface Handle {
    }

    Handle register(String origin, Object listener);
}
