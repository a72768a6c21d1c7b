/*
 * Stand-in for ExoPlayer's Log (the library is not served here). Only the members the code names.
 */
package app.common;

public final class Logger {
    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
