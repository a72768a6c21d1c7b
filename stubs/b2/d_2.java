/*
 * Stand-in for ExoPlayer's AudioAttributes as R8 left it (the library is not served here). Only the members the code names.
 */
package b2;

public class d_2 implements z1.h_2 {
    public d_2(int contentType, int flags, int usage, int allowedCapturePolicy, int spatializationBehavior, Object unused) {
    }

    public static String c(int field) {
        return Integer.toString(field, 36);
    }
}
