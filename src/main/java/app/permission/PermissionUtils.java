package app.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
