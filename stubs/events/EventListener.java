/*
 * Stand-in for Firebase's AnalyticsConnector.AnalyticsConnectorListener (the library is not served here). Only the members the code names.
 */
package events;

public interface EventListener {
    void onEvent(String name, android.os.Bundle params);
}
