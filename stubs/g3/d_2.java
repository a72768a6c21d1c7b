/*
 * Stand-in for ExoPlayer's cue list as R8 left it (the library is not served here). Only the members the code names.
 */
package g3;

public class d_2 implements z1.h_2 {
    public d_2(java.util.List items) {
    }
}
