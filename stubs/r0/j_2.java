/*
 * Stand-in for Crashlytics' CachedSettingsIo (the library is not served here). Only the members the code names.
 */
package r0;

public class j_2 {
    public j_2(d7.d_2 fileStore) {
    }
}
