/*
 * Stand-in for Crashlytics' SettingsController (the library is not served here). Only the members the code names.
 */
package f7;

public class d_2 {
    public android.content.Context a;
    public g_2 b;
    public y6.z_2 g;
    public final java.util.concurrent.atomic.AtomicReference<b_2> h = new java.util.concurrent.atomic.AtomicReference<>();
    public final java.util.concurrent.atomic.AtomicReference<y4.i_2> i = new java.util.concurrent.atomic.AtomicReference<>(new y4.i_2());

    public d_2(android.content.Context context, g_2 request, b3.h_2 timeProvider, d.s_2 parser, r0.j_2 cachedSettings, c6.s1_2 settingsCall, y6.z_2 arbiter) {
        this.a = context;
        this.b = request;
        this.g = arbiter;
    }

    /** The cached settings for the given lookup, or null. */
    public b_2 a(int lookup) {
        return null;
    }
}
