/*
 * Stand-in for ExoPlayer's MediaCodecUtil as R8 left it (g_2 its ScoreProvider) (the library is not served here). Only the members the code names.
 */
package q2;

public class r_2 {
    public interface g_2 {
        int i(Object codecInfo);
    }
}
