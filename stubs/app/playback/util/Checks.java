/*
 * Stand-in for ExoPlayer's Assertions (the library is not served here). Only the members the code names.
 */
package app.playback.util;

public final class Checks {
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
