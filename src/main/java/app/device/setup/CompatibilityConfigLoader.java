/*
 * Fetches a JSON compatibility document over HTTP on its own thread, parses it into the activity's
 * compatibleDevices field and saves the same text in shared preferences under
 * "compatible_devices". Start it with start() so the network call stays off the caller's thread.
 */
package app.device.setup;

import app.account.AccountManager;
import app.account.ApiClient;

import com.pelvilor.manythingviewer.Activities.CAInstallation.CAInstallationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CompatibilityConfigLoader extends Thread {
    public final CAInstallationActivity activity;

    public CompatibilityConfigLoader(CAInstallationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String json = ApiClient.executeRequest("https://cdn.example/!assets/config/compatibility.json", null, "GET",
                    new String(), null).body;
            // The activity field is assigned before the preference is written, and a JSONException
            // skips both the assignment and the write, so a bad response leaves the old stored
            // value in place.
            activity.compatibleDevices = new JSONObject(json);
            // commit() writes the preference synchronously, which is acceptable here because this
            // runs on the loader's own thread.
            AccountManager.instance.prefs.edit().putString("compatible_devices", activity.compatibleDevices.toString()).commit();
        } catch (JSONException e) {
            String tag = activity.logTag;
            e.toString();
        }
    }
};
