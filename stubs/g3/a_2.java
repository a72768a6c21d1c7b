/*
 * Stand-in for ExoPlayer's Cue as R8 left it (G its CREATOR) (the library is not served here). Only the members the code names.
 */
package g3;

public class a_2 {
    public static final media.h_2.a_2 G = new app.cache.events.s_2();
}
