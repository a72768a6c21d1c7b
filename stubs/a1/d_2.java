/*
 * Stand-in for the static helpers R8 gathered in a1.d_2 (Crashlytics' DeliveryMechanism id, ExoPlayer's bundle int read) (the library is not served here). Only the members the code names.
 */
package a1;

public class d_2 {
    /** The delivery mechanism id. */
    public static int g(int mechanism) {
        return mechanism;
    }

    /** The int stored under the field's bundle key. */
    public static Integer l(int field, android.os.Bundle bundle) {
        return bundle.getInt(Integer.toString(field, 36));
    }
}
