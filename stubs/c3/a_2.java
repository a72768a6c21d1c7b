/*
 * Stand-in for ExoPlayer's AdPlaybackState as R8 left it (a_3 its AdGroup) (the library is not served here). Only the members the code names.
 */
package c3;

public class a_2 {
    public static class a_3 implements z1.h_2 {
        public a_3(long timeUs, int count, int[] states, android.net.Uri[] uris, long[] durationsUs, long contentResumeOffsetUs, boolean isServerSideInserted) {
        }

        public static String d(int field) {
            return Integer.toString(field, 36);
        }
    }
}
