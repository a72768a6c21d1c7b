/*
 * Stand-in for ExoPlayer's Id3Decoder as R8 left it (a_2 its FramePredicate) (the library is not served here). Only the members the code names.
 */
package f3;

public class j_2 {
    public interface a_2 {
        boolean a(int majorVersion, int id0, int id1, int id2, int id3);
    }
}
