/*
 * Stand-in for Crashlytics' UserMetadata (the library is not served here). Only the members the code names.
 */
package z6;

public class g_2 {
    public g_2(String sessionId, d7.d_2 fileStore, y6.f_2 worker) {
    }
}
