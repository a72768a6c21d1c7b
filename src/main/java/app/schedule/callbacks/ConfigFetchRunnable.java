/*
 * Builds an authenticated GET request for the selected camera's config and sends it through
 * ApiClient. The camera's full device id is split into a server part and a device part, and both
 * go into the URL path. No request is made when the id is null or has no dot.
 */
package app.schedule.callbacks;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraSettingsManager;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;

import java.util.HashMap;
import java.util.Objects;

/**
 * Requests the selected camera's config from the server.
 */
public class ConfigFetchRunnable implements Runnable {
    public final DaySchedulingActivity activity;

    public ConfigFetchRunnable(DaySchedulingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceId;
        CameraSettingsManager settings = activity.applyController;
        AccountManager accountSettings = AccountManager.instance;
        String authToken = accountSettings.authToken;
        // Throws NullPointerException at once when the activity has no applyController.
        Objects.requireNonNull(settings);
        String symbol = accountSettings.authenticatorUrl;
        String fullId = settings.camera.deviceId;
        String serverAddr;
        // the full id has the form "<server>.<device>"
        if (fullId == null || !fullId.contains(".")) {
            deviceId = null;
            serverAddr = null;
        } else {
            // The id is split on every dot and only the first two parts are used. For example,
            // "cam7.dev42" gives server "cam7" and device "dev42".
            String[] split = fullId.split("\\.");
            serverAddr = split[0];
            deviceId = split[1];
        }
        // The request is sent only when the split step produced a device part.
        if (fullId != null && deviceId != null) {
            // With server "cam7" and device "dev42" this gives
            // "<authenticatorUrl>/camera/cam7/dev42/config".
            String configUrl = String.format("%s/camera/%s/%s/config", symbol, serverAddr, deviceId);
            HashMap<String, String> headers = new HashMap<>();
            // The token goes into the Authorization header after the "PelvilorToken " scheme
            // prefix.
            headers.put("Authorization", "PelvilorToken " + authToken);
            ApiClient.executeRequest(configUrl, null, "GET", null, headers);
        }
    }
}
