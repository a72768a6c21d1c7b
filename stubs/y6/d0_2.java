/*
 * Stand-in for Crashlytics' IdManager (the library is not served here). Only the members the code names.
 */
package y6;

public class d0_2 {
    public d0_2(android.content.Context context, String packageName, s7.d_2 installations, z_2 arbiter) {
    }

    /** The installer package name. */
    public String d() {
        return null;
    }

    /** The text with slashes removed. */
    public String e(String text) {
        return text == null ? "" : text.replaceAll("/", "");
    }
}
