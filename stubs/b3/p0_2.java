/*
 * Stand-in for ExoPlayer's TrackGroup as R8 left it (the library is not served here). Only the members the code names.
 */
package b3;

public class p0_2 implements media.h_2 {
    public static final z1.h_2.a_2<p0_2> t = new z1.x_2();

    /** The number of formats. */
    public int o;

    public p0_2(String id, media.q0_2[] formats) {
    }

    public static String c(int field) {
        return Integer.toString(field, 36);
    }

    @Override
    public android.os.Bundle a() {
        return new android.os.Bundle();
    }
}
