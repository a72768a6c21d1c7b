/*
 * Stand-in for ExoPlayer's TrackGroup entry as R8 left it (V its CREATOR) (the library is not served here). Only the members the code names.
 */
package media;

public class q0_2 {
    public static final h_2.a_2 V = new app.cache.events.s_2();
}
