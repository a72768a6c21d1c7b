/*
 * Stand-in for ExoPlayer's Rating as R8 left it (o is its CREATOR) (the library is not served here). Only the members the code names.
 */
package media;

public abstract class n1_2 implements h_2 {
    public static final h_2.a_2 o = new app.cache.events.s_2();
}
