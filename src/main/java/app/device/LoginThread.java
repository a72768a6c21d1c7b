/*
 * Sends a login request for a camera device as a whole on its own thread. It uses the same /login
 * GET as the slot variant, but with the device's plain phone id and name instead of slot-suffixed
 * ones. Credentials come from the shared AccountManager instance, and the parsed JSON reply, or
 * null, goes to the callback.
 */
package app.device;

import app.account.AccountManager;
import app.account.ApiClient;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginThread extends Thread {
    public final CameraDevice device;
    public final CameraDevice.JsonCallback callback;

    public LoginThread(CameraDevice device, CameraDevice.JsonCallback callback2) {
        this.device = device;
        this.callback = callback2;
    }

    @Override
    public void run() {
        ArrayList params = new ArrayList<>();
        AccountManager accountManager = AccountManager.instance;
        String str = accountManager.email;
        params.add(new BasicNameValuePair("email", str));
        params.add(new BasicNameValuePair("version", "1.1"));

        String str2 = accountManager.password;
        params.add(new BasicNameValuePair("password", str2));

        String str3 = this.device.phoneId;
        params.add(new BasicNameValuePair("phoneid", str3));

        // The app_version parameter carries the device's lastSeen value here, where the slot login
        // sends an empty string.
        String str4 = this.device.lastSeen;
        params.add(new BasicNameValuePair("app_version", str4));

        String str5 = this.device.name;
        params.add(new BasicNameValuePair("devicename", str5));

        String str6 = this.device.deviceName;
        params.add(new BasicNameValuePair("model", str6));
        params.add(new BasicNameValuePair("norecord", "1"));
        params.add(new BasicNameValuePair("devicetype", "ipcam201701"));
        JSONObject result = null;
        try {
            String str7 = ApiClient.executeRequest(accountManager.getAuthenticatorUrl() + "/login", params, "GET", new String(), null).body;
            result = new JSONObject(str7);
        } catch (JSONException e) {
            String tag = CameraDevice.TAG;
            e.toString();
        }

        // This is called on the worker thread; a body that fails to parse as JSON reaches the
        // callback as null.
        this.callback.onResult(result);
    }
}
