/*
 * Stand-in for ExoPlayer's BundleUtil as R8 left it (u() reads a binder) (the library is not served here). Only the members the code names.
 */
package g3;

public final class c_2 {
    public static android.os.IBinder u(android.os.Bundle bundle, String key) {
        return bundle.getBinder(key);
    }
}
