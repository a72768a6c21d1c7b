/*
 * Keeps the signed-in user's session: the preferences file with one shared editor, the user's
 * identity and plan, and the known camera devices.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {
    public final SharedPreferences preferences = PelvilorApplication.appContext.getSharedPreferences("pelvilor_user_preferences",
            Context.MODE_PRIVATE);
    public final SharedPreferences.Editor editor = preferences.edit();
    public String userId;
    public String userName;
    public final AccountPlan tracker = new AccountPlan();
    public final List<CameraDevice> items = new ArrayList<>();
    public final List<String> ids = new ArrayList<>();

    /**
     * Linear search that returns the first device whose deviceId equals uuid, or null if none
     * does; a null uuid throws.
     */
    public CameraDevice findItem(String uuid) {
        for (CameraDevice item : items) {
            if (uuid.equals(item.deviceId)) {
                return item;
            }
        }
        return null;
    }
}
