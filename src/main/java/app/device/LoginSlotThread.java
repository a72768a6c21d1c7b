/*
 * Sends a login request for one numbered slot of a camera device on a background thread. run()
 * builds query parameters from the shared AccountManager credentials and the device fields. It
 * sends them as a GET to the /login path of the URL from getAuthenticatorUrl, parses the body as
 * JSON and hands the result to the callback.
 */
package app.device;

import app.account.AccountManager;
import app.account.ApiClient;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSlotThread extends Thread {
    public final CameraDevice device;
    public final CameraDevice.JsonCallback callback;
    public final int slot;

    public LoginSlotThread(CameraDevice device, int slot, CameraDevice.JsonCallback callback2) {
        this.device = device;
        this.slot = slot;
        this.callback = callback2;
    }

    @Override
    public void run() {
        ArrayList params = new ArrayList<>();
        AccountManager accountManager = AccountManager.instance;
        params.add(new BasicNameValuePair("email", accountManager.email));
        params.add(new BasicNameValuePair("version", "1.1"));
        params.add(new BasicNameValuePair("password", accountManager.password));

        // The slot is zero-padded to two digits, so slot 3 with phoneId abc gives phoneid abc@03;
        // slot 12 gives abc@12, and wider numbers are not cut.
        String format = String.format("%02d", new Object[]{Integer.valueOf(this.slot)});
        String str = this.device.phoneId + "@" + format;
        params.add(new BasicNameValuePair("phoneid", str));
        params.add(new BasicNameValuePair("app_version", ""));

        // The same padding marks the display name, so a device named Porch in slot 3 is sent as
        // Porch (03).
        String format2 = String.format("%02d", new Object[]{Integer.valueOf(this.slot)});
        String str3 = this.device.name + " (" + format2 + ")";
        params.add(new BasicNameValuePair("devicename", str3));

        String str4 = this.device.deviceName;
        params.add(new BasicNameValuePair("model", str4));
        params.add(new BasicNameValuePair("norecord", "1"));
        params.add(new BasicNameValuePair("devicetype", "ipcam201701"));
        JSONObject result = null;
        try {
            String str6 = ApiClient.executeRequest(accountManager.getAuthenticatorUrl() + "/login", params, "GET", new String(), null).body;
            result = new JSONObject(str6);
        } catch (JSONException e) {
            String tag = CameraDevice.TAG;
            e.toString();
        }

        // This runs on the worker thread, not the UI thread; a body that is not valid JSON reaches
        // the callback as null.
        this.callback.onResult(result);
    }
}
