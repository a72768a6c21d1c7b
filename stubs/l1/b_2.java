/*
 * Stand-in for ExoPlayer's PercentageRating.CREATOR as R8 merged it (the library is not served here). Only the members the code names.
 */
package l1;

public class b_2 implements z1.h_2.a_2 {
    @Override
    public z1.h_2 k(android.os.Bundle bundle) {
        return null;
    }
}
