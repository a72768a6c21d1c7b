/*
 * Registers the phone with the account's authenticator service on a background thread and passes
 * the parsed JSON reply to a callback. The run method takes the stored email and password from
 * AccountManager.instance and adds fields of the given CameraDevice and fixed client values. It
 * sends them as a GET to the authenticator's /register path and then calls back.
 */
package app.device;

import app.account.AccountManager;
import app.account.ApiClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterThread extends Thread {
    public final boolean newAccount;
    public final CameraDevice device;
    public final CameraDevice.JsonCallback callback;

    public AccountRegisterThread(CameraDevice device, boolean newAccount, CameraDevice.JsonCallback callback){
        this.device = device;
        this.newAccount = newAccount;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Parameter names are the server's field names. modelid carries device.createdTime and
        // app_version carries device.lastSeen, which are the fields applyDeviceResponse fills from
        // model_id and app_version.
        ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<>();
        nameValuePairs2.add(new BasicNameValuePair("email", AccountManager.instance.email));
        nameValuePairs2.add(new BasicNameValuePair("password", AccountManager.instance.password));
        nameValuePairs2.add(new BasicNameValuePair("phoneid", device.longSerial));
        nameValuePairs2.add(new BasicNameValuePair("devicename", device.name));
        nameValuePairs2.add(new BasicNameValuePair("modelid", Long.toString(device.createdTime)));
        nameValuePairs2.add(new BasicNameValuePair("firmwareregion", device.region));
        nameValuePairs2.add(new BasicNameValuePair("model", device.deviceName));
        nameValuePairs2.add(new BasicNameValuePair("newaccount", newAccount ? "1" : "0"));
        nameValuePairs2.add(new BasicNameValuePair("app_version", device.lastSeen));
        nameValuePairs2.add(new BasicNameValuePair("bundle", "Android"));
        nameValuePairs2.add(new BasicNameValuePair("vieweronly", "0"));
        nameValuePairs2.add(new BasicNameValuePair("version", "1.2"));
        nameValuePairs2.add(new BasicNameValuePair("devicetype", "ipcam201701"));
        JSONObject jsonObject = null;

        try {
            // Only the body of the response is used, so a reply whose body is not JSON ends in the
            // null callback.
            String loginResponse = ApiClient.executeRequest(AccountManager.instance.getAuthenticatorUrl() + "/register",
                    nameValuePairs2,
                    "GET","" , null).body;
            jsonObject = new JSONObject(loginResponse);
        } catch (JSONException e) {
            // unparseable response: the callback receives null
        }
        callback.onResult(jsonObject);
    }
}
