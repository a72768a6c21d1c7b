/*
 * Stand-in for ExoPlayer's ExoPlaybackException as R8 left it (the library is not served here). Only the members the code names.
 */
package media;

public class o_2 extends Exception {
    public static o_2 d(Exception cause, int errorCode) {
        return new o_2();
    }
}
