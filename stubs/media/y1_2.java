/*
 * Stand-in for ExoPlayer's ThumbRating as R8 left it (r its CREATOR) (the library is not served here). Only the members the code names.
 */
package media;

public class y1_2 extends n1_2 {
    public static final Object r = new app.cache.events.MultiRoleAdapter(8);

    public y1_2() {
    }

    public y1_2(boolean isThumbsUp) {
    }

    public static String b(int field) {
        return Integer.toString(field, 36);
    }

    @Override
    public android.os.Bundle a() {
        return new android.os.Bundle();
    }
}
