/*
 * Stand-in for ExoPlayer's StarRating as R8 left it (r its CREATOR) (the library is not served here). Only the members the code names.
 */
package media;

public class v1_2 {
    public static final Object r = new app.cache.events.k_2();
}
