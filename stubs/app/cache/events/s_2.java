/*
 * Stand-in for ExoPlayer's Rating.CREATOR as R8 merged it (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class s_2 implements media.h_2.a_2 {
    @Override
    public media.h_2 k(android.os.Bundle bundle) {
        return null;
    }
}
