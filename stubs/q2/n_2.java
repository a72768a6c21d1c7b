/*
 * Stand-in for ExoPlayer's MediaCodecInfo as R8 left it (a its name) (the library is not served here). Only the members the code names.
 */
package q2;

public class n_2 {
    public String a = "";
}
