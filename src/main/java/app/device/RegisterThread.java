/*
 * Registers one numbered slot of a camera device for the current account on its own thread. run()
 * collects credentials from the shared AccountManager and device fields and sends them as a GET to
 * the /register path of the URL from getAuthenticatorUrl. It parses the reply as JSON and passes
 * it to the callback. Unlike the login requests, it sends version 1.2 and adds newaccount, bundle
 * and vieweronly fields.
 */
package app.device;

import app.account.AccountManager;
import app.account.ApiClient;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThread extends Thread {
    public final CameraDevice device;
    public final CameraDevice.JsonCallback callback;
    public final boolean newAccount;
    public final int slot;

    public RegisterThread(CameraDevice device, int slot, boolean newAccount, CameraDevice.JsonCallback callback2) {
        this.device = device;
        this.slot = slot;
        this.newAccount = newAccount;
        this.callback = callback2;
    }

    @Override
    public void run() {
        ArrayList params = new ArrayList<>();
        AccountManager accountManager = AccountManager.instance;
        String str = accountManager.email;
        params.add(new BasicNameValuePair("email", str));

        String str2 = accountManager.password;
        params.add(new BasicNameValuePair("password", str2));

        // The padding matches the slot login, so slot 3 of phoneId abc yields abc@03 in both
        // requests, and the name gets a (03) suffix.
        String format = String.format("%02d", new Object[]{Integer.valueOf(this.slot)});
        String str3 = this.device.phoneId + "@" + format;
        params.add(new BasicNameValuePair("phoneid", str3));

        String format2 = String.format("%02d", new Object[]{Integer.valueOf(this.slot)});
        String str4 = this.device.name + " (" + format2 + ")";
        params.add(new BasicNameValuePair("devicename", str4));
        // The modelid parameter is the device's createdTime written as a decimal string; for
        // example, 1500 is sent as 1500.
        params.add(new BasicNameValuePair("modelid", Long.toString(this.device.createdTime)));
        params.add(new BasicNameValuePair("firmwareregion", null));
        String str6 = this.device.deviceName;
        params.add(new BasicNameValuePair("model", str6));
        // When newAccount is true this sends 1, otherwise 0.
        params.add(new BasicNameValuePair("newaccount", this.newAccount ? "1" : "0"));
        params.add(new BasicNameValuePair("app_version", ""));
        params.add(new BasicNameValuePair("bundle", "Android"));
        params.add(new BasicNameValuePair("vieweronly", "0"));
        params.add(new BasicNameValuePair("version", "1.2"));
        params.add(new BasicNameValuePair("devicetype", "ipcam201701"));
        JSONObject result = null;
        try {
            String str7 = ApiClient.executeRequest(accountManager.getAuthenticatorUrl() + "/register", params, "GET", new String(), null).body;
            result = new JSONObject(str7);
        } catch (JSONException e) {
            String tag = CameraDevice.TAG;
            e.toString();
        }
        // This is invoked on the worker thread, with null when the body is not valid JSON.
        this.callback.onResult(result);
    }
}
