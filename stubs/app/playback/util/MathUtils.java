/*
 * Stand-in for ExoPlayer's Util (its SDK_INT) (the library is not served here). Only the members the code names.
 */
package app.playback.util;

public final class MathUtils {
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;
}
