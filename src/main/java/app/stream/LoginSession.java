package app.stream;

import app.account.AccountManager;
import app.account.JsonHttpClient;
import app.permission.PermissionUtils;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs in and holds the session's server details.
 */

public class LoginSession {
    /**
     * One shared session. tryLogin is synchronized on it, so two logins through it never overlap.
     */
    public static final LoginSession instance = new LoginSession();

    //http client used for the login requests
    public final transient JsonHttpClient client = new JsonHttpClient();

    public String userId;
    public String streamName;
    public String loggerServer = "";
    public String streamServer;
    public String streamUrl;
    public S3Config config;
    public String state = "unknown";
    public boolean forceRom = false;

    public double lastSeen = -1;

    /**
     * Any exception, including a missing field in the response, gives false. Fields already
     * assigned before the failure keep their new values.
     */
    public synchronized boolean tryLogin() {
        try {
            performLogin();
            return true;
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
    }

    public final void performLogin() throws Exception {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        AccountManager accountManager = AccountManager.instance;
        String[] id_pair = accountManager.getPhoneIds();

        // Mode 0 and mode 1 build different parameter sets. Any other mode sends only norecord.
        if (accountManager.loginMode == 0) {
            parameters.add(new BasicNameValuePair("version", "1.1"));
            parameters.add(new BasicNameValuePair("fb_token", null));
            // With a non-empty second id, both ids are sent as androidid and phoneid. Otherwise
            // the first id is sent as phoneid.
            if (id_pair[1] != null && !id_pair[1].isEmpty()) {
                parameters.add(new BasicNameValuePair("androidid", id_pair[0]));
                parameters.add(new BasicNameValuePair("phoneid", id_pair[1]));
            } else {
                parameters.add(new BasicNameValuePair("phoneid", id_pair[0]));
            }
            parameters.add(new BasicNameValuePair("app_version", AppUtils.getAppVersionString()));
            parameters.add(new BasicNameValuePair("devicename", AppUtils.getDeviceMarketingName()));
            parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
        } else if (accountManager.loginMode == 1) {
            parameters.add(new BasicNameValuePair("email", accountManager.email));
            parameters.add(new BasicNameValuePair("version", "1.1"));
            parameters.add(new BasicNameValuePair("password", accountManager.password));
            parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));

            if (id_pair[1] != null && !id_pair[1].isEmpty()) {
                parameters.add(new BasicNameValuePair("androidid", id_pair[0]));
                parameters.add(new BasicNameValuePair("phoneid", id_pair[1]));
            } else {
                parameters.add(new BasicNameValuePair("phoneid", id_pair[0]));
            }

            parameters.add(new BasicNameValuePair("app_version", AppUtils.getAppVersionString()));
            parameters.add(new BasicNameValuePair("devicename", AppUtils.getDeviceMarketingName()));

            if (accountManager.managementType.equals("i")) {
                parameters.add(new BasicNameValuePair("type", "manager"));
            }
        }
        parameters.add(new BasicNameValuePair("norecord", "1"));

        //log in at the stored authenticator
        accountManager.authenticatorUrl = accountManager.prefs.getString("authenticator", "https://auth1.example");

        // The hard-coded authenticator is used only when none is stored in prefs.
        JSONObject json = client.getJson(accountManager.authenticatorUrl + "/login", parameters);
        // optString gives "" when "err" is absent. A missing "result" throws and fails the login.
        accountManager.lastError = json.optString("err");
        JSONObject loginData = json.getJSONObject("result");

        //once the login has both a uid and an authenticator, delete the stored phone id file
        if (loginData.has("uid") && loginData.has("authenticator")) {
            // The file is deleted only when it exists and write permission to external storage is
            // granted.
            File file = new File(Environment.getExternalStorageDirectory() + "/.mthgphoneid");
            boolean exists = PermissionUtils.checkPermission(PelvilorApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (file.exists() && exists)
                AppUtils.deleteRecursively(file);
        }
        // A "location" redirect is saved to prefs and the same parameters are sent once to the new
        // address. The second response's "result" replaces loginData, and no further redirect is
        // followed.
        if (loginData.has("location")) {
            //new authenticator URL
            accountManager.authenticatorUrl = loginData.getString("location");
            accountManager.prefsEditor.putString("authenticator", accountManager.authenticatorUrl);
            accountManager.prefsEditor.commit();
            //retry login with new authenticator address
            loginData = client.getJson(accountManager.authenticatorUrl + "/login", parameters).getJSONObject("result");
        } else if (loginData.has("authenticator")) {
            accountManager.authenticatorUrl = loginData.getString("authenticator");
        }

        // The first token goes to sessionId for management type "i", and the /users request below
        // sends it. For any other type it goes to authToken.
        if (!accountManager.managementType.equals("i")) {
            accountManager.authToken = (String) loginData.getJSONArray("tokens").get(0);
        } else {
            accountManager.sessionId = (String) loginData.getJSONArray("tokens").get(0);
        }
        // getString throws if a field is missing, which fails the login. optBoolean gives false
        // when the key is absent.
        userId = loginData.getString("uid");
        this.streamName = loginData.getString("streamname");
        // streamServer and streamUrl both take the "wowza" value.
        this.streamServer = loginData.getString("wowza");
        this.loggerServer = loginData.getString("logger");
        this.streamUrl = loginData.getString("wowza");
        this.forceRom = loginData.optBoolean("forceRom");
        this.config = new S3Config(loginData);
        accountManager.rekognitionAllowed = loginData.optBoolean("britetorAllowed");

        AppUtils.applyRemoteSettings(loginData);

        // Runs only after userId and loggerServer are set, since both are passed in.
        AccountManager am = AccountManager.instance;
        am.startDeviceTask(PelvilorApplication.appContext, userId, loggerServer);

        am.checkPurchase();

        // Errors while fetching the user list are swallowed, so they never fail the login.
        if (accountManager.managementType.equals("i")) {
            //for installers, fetch the list of users
            try {
                ArrayList<NameValuePair> extraquery = new ArrayList<NameValuePair>();
                extraquery.add(new BasicNameValuePair("manageruid", accountManager.userId));
                extraquery.add(new BasicNameValuePair("installerid", accountManager.installerId));
                extraquery.add(new BasicNameValuePair("token", accountManager.sessionId));

                JSONObject allAcctJson = accountManager.httpClient.getJson(accountManager.authenticatorUrl + "/users", extraquery);
                accountManager.extraJson.toString(2);
                accountManager.extraJson = allAcctJson.getJSONArray("result");
            } catch (Exception ex) {

            }
        }
    }
}
