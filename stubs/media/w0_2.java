/*
 * Stand-in for ExoPlayer's MediaItem as R8 left it (j_2 its RequestMetadata) (the library is not served here). Only the members the code names.
 */
package media;

public class w0_2 {
    public static class j_2 implements z1.h_2 {
        public j_2(a_2 builder, Object unused) {
        }

        public static String b(int field) {
            return Integer.toString(field, 36);
        }

        public static class a_2 {
            public android.net.Uri a;
            public String b;
            public android.os.Bundle c;
        }
    }
}
