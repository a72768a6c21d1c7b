/*
 * Sends the model2 names of the selected discovered cameras to the account server as a device
 * group, running as its own thread. The names are gathered into a JSON array under the camera list
 * lock. The current Wi-Fi BSSID, user id and auth token then go along as parameters of a PUT to
 * the authenticator's /deviceGroup endpoint.
 */
package app.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.account.AccountManager;
import app.stream.LoginSession;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Uploads the identifiers of the selected cameras as a device group, together with the
 * BSSID of the current Wi-Fi connection.
 */
public class DeviceGroupUploader extends Thread {
    private final ActivityIPCameraDiscovery discovery;

    public DeviceGroupUploader(ActivityIPCameraDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        JSONArray deviceArray = new JSONArray();
        // Only the names are copied while holding the lock, so the list is not held during the
        // network call.
        synchronized (discovery.cameras) {
            for (int i = 0; i < discovery.cameras.size(); i++) {
                if (discovery.cameras.get(i).selected) {
                    // Null or empty names are skipped, so when no selected camera has a name the
                    // body is an empty array.
                    if (discovery.cameras.get(i).model2 != null && !discovery.cameras.get(i).model2.isEmpty()) {
                        deviceArray.put(discovery.cameras.get(i).model2);
                    }
                }
            }
        }
        WifiManager wm = (WifiManager)
                discovery.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wm.getConnectionInfo().getBSSID();

        AccountManager accountManager = AccountManager.instance;
        String models = deviceArray.toString();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", LoginSession.instance.userId));
        params.add(new BasicNameValuePair("token", accountManager.authToken));
        // The BSSID is sent as read, under the bssidhash key.
        params.add(new BasicNameValuePair("bssidhash", macAddress));
        try {
            // The response is turned into a string and dropped; only a JSONException is caught and
            // logged.
            accountManager.httpClient.putJson(
                    accountManager.authenticatorUrl + "/deviceGroup",
                    params,
                    models).toString();
        } catch (JSONException e) {
            Log.e("DeviceGroupUploader", "Device group upload failed", e);
        }
    }
}
