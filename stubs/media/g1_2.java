/*
 * Stand-in for ExoPlayer's PercentageRating as R8 left it (q its CREATOR) (the library is not served here). Only the members the code names.
 */
package media;

public class g1_2 {
    public static final Object q = new l1.b_2();
}
