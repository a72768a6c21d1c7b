/*
 * Stand-in for Crashlytics' CrashlyticsNativeComponent (the library is not served here). Only the members the code names.
 */
package v6;

public interface a_2 {
}
