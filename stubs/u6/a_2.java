/*
 * Stand-in for Crashlytics' AnalyticsDeferredProxy (the library is not served here). Only the members the code names.
 */
package u6;

public class a_2 {
    public a_2(com.google.firebase.inject.Deferred deferred) {
    }
}
