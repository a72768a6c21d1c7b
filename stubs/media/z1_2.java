/*
 * Stand-in for ExoPlayer's Timeline as R8 left it (the library is not served here). Only the members the code names.
 */
package media;

public class z1_2 {
    public static String t(int field) {
        return Integer.toString(field, 36);
    }

    public static m6.u_2 b(h_2.a_2 creator, android.os.IBinder binder) {
        return new m6.i0_2();
    }

    public static class b_2 {
        public static final h_2.a_2 v = new app.cache.events.s_2();
    }

    public static class d_2 {
        public static final h_2.a_2 I = new app.cache.events.s_2();
    }

    public static class c_2 implements h_2 {
        public c_2(m6.u_2 windows, m6.u_2 periods, int[] shuffledIndices) {
        }

        @Override
        public android.os.Bundle a() {
            return new android.os.Bundle();
        }
    }
}
