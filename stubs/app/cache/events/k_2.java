/*
 * Stand-in for ExoPlayer's StarRating.CREATOR as R8 merged it (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class k_2 implements z1.h_2.a_2 {
    public static final t_2.b_2 r = cursor -> null;
    @Override
    public z1.h_2 k(android.os.Bundle bundle) {
        return null;
    }
}
