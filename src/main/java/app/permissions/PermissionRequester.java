package app.permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionRequester {

    /** Asks for the permissions; the answer arrives in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
