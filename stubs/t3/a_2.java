/*
 * Stand-in for ExoPlayer's Assertions as R8 left it (a() checkArgument, e() checkState) (the library is not served here). Only the members the code names.
 */
package t3;

public final class a_2 {
    public static void a(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void e(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
