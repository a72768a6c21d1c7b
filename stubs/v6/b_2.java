/*
 * Stand-in for Crashlytics' CrashlyticsNativeComponentDeferredProxy (the library is not served here). Only the members the code names.
 */
package v6;

public class b_2 {
    public final java.util.concurrent.atomic.AtomicReference<v6.a_2> b = new java.util.concurrent.atomic.AtomicReference<>();

    public b_2(com.google.firebase.inject.Deferred deferred) {
    }
}
