/*
 * Stand-in for ExoPlayer's TracksInfo as R8 left it (a_2 one track group's info) (the library is not served here). Only the members the code names.
 */
package media;

public class a2_2 {
    public static class a_2 implements z1.h_2 {
        public a_2(b3.p0_2 group, boolean adaptive, int[] support, boolean[] selected) {
        }

        public static String b(int field) {
            return Integer.toString(field, 36);
        }
    }
}
