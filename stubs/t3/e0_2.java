/*
 * Stand-in for ExoPlayer's Util as R8 left it (a() is areEqual) (the library is not served here). Only the members the code names.
 */
package t3;

public final class e0_2 {
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
