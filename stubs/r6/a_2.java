/*
 * Stand-in for Firebase's AnalyticsConnector (the library is not served here). Only the members the code names.
 */
package r6;

public interface a_2 {
}
