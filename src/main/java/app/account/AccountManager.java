/*
 * Holds the signed-in user's account state in one shared instance and talks over HTTP to the
 * authenticator and to each device's logger server. A login (password, social token or SSO
 * refresh) sets authToken and authenticatorUrl, then loadDevices, loadGroups and loadLicense fill
 * the accounts, groups and license; parseAccounts turns the returned device map into SessionStore
 * items. Choosing a scope (one account, a group, or all cameras) fills devices, and loadHiddenIds
 * with refreshVisibleDevices derives the sorted visibleDevices list. The alert, clip, settings and
 * status calls reuse authToken and each device's serverAddress, which refreshDeviceInfo sets, so
 * they need a completed login and viewerInfo refresh first.
 */
package app.account;

import app.config.CacheOffsets;
import app.io.IoUtils;
import app.license.License;
import app.permission.PermissionUtils;
import app.britetor.BritetorHelper;
import app.service.ServiceLocator;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.stream.S3Config;
import app.text.StreamText;
import app.session.AccountInfo;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import app.util.PurchaseListener;
import app.util.PurchaseManager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through the static instance field; the constructor reads default shared preferences from
 * the application context, so that context must exist before the class is first touched.
 */
public class AccountManager {

    /** Singleton instance */
    public static final AccountManager instance = new AccountManager();

    // --- HTTP & Data Structures ---
    public String authToken;
    public String sessionId;
    /**
     * Client for every JSON GET, PUT and POST this class makes; transient keeps it out of Java
     * serialization of this object.
     */
    public final transient JsonHttpClient httpClient = new JsonHttpClient();
    public String email;
    /**
     * login treats a null or empty password as a request to refresh the stored web login instead
     * of posting credentials.
     */
    public String password;
    /**
     * 0 sends the social token fields and 1 sends email and password in login and register; any
     * other value adds no credential parameters.
     */
    public int loginMode;
    /**
     * Devices of the current scope; setCurrentAccount replaces this list object, while
     * selectAllCameras and selectAccountFromJson clear and refill it in place.
     */
    public ArrayList<CameraDevice> devices = new ArrayList<>();
    public License license;
    /**
     * After loadHiddenIds this is the same list object as currentAccount.ids, so edits to either
     * show in both and saveHiddenIds persists them.
     */
    public ArrayList<String> hiddenDeviceIds = new ArrayList<>();
    /**
     * Final so it can serve as the lock for refreshVisibleDevices and sortDevices; it holds only
     * non-hidden devices flagged as recording, in deviceOrder.
     */
    public final ArrayList<CameraDevice> visibleDevices = new ArrayList<>();
    public JSONArray extraData = new JSONArray();
    public boolean loginInProgress = false;
    public boolean refreshing = false;

    // --- Account & Session ---
    public final Map<String, SessionStore> accountsByUid = new HashMap<>();
    /**
     * Usually the signed-in user's own session, as found by findCurrentAccount, or the one passed
     * to setCurrentAccount; its ids and preferences back the hidden-device list.
     */
    public SessionStore currentAccount = new SessionStore();
    public String currentAccountAlias = "";
    /**
     * Empty when a single account is selected, "0" for all cameras, and the group id when a group
     * is selected; getIdSuffix turns it into part of the hidden-id preference key.
     */
    public String currentAccountId = "";
    public String currentAccountName = "";

    // --- JSON Settings/Metadata ---
    public JSONArray groupsJson = new JSONArray();
    public JSONArray extraJson = new JSONArray();
    /**
     * Base address for account calls; most methods re-read it from the "authenticator" preference
     * before use, and login, loginWithAzure and applyLoginResult may overwrite both.
     */
    public String authenticatorUrl;

    // --- Installer Info ---
    public String distributorId;
    public String managementType;
    public String installerId;
    public String installerEmail;
    public String installerName;
    public String installerPhone;
    public String installerLogo;
    public String installerLaunchLogo;
    public String installerColour;
    public String installerSecondaryColour;

    // --- SSO / Web Login ---
    public static final String STATE = "vbbvnvbvnvbvnvbvn";
    /**
     * Sent as redirect_uri when an Azure sign-in is started.
     */
    public static final String REDIRECT_URI = "https://app.vidportal.example/sso/azure/app/end";
    public String userId;
    public String paymentServerUrl;
    /**
     * The webLogin object from the last login result; refreshLogin posts it back as the body, and
     * login falls back to it when there is no password.
     */
    public JSONObject webLoginData;
    public boolean rekognitionAllowed;
    public String ssoState = "";
    public String ssoCodeVerifier = "";
    public String ssoProvider = "";
    public String ssoRedirect = "";
    public String ssoLabel = "";
    public String facebookToken;
    public String facebookUserId;

    // --- App Config / Feature Flags ---
    public Boolean installerInSubscriberAccount = false;
    public Boolean installingDvr = false;
    public Boolean installingCloudAdapter = false;
    /**
     * Default colours; applyColours resets to these before applying distributor or installer
     * overrides.
     */
    public String primaryColour = "#40a5b4";
    public String navColour = "#424143";
    /**
     * Set by applyColours when a distributor colour resource exists; while true, installer colours
     * from loadInstaller do not replace primaryColour and navColour.
     */
    public Boolean customColours = false;
    public boolean marketingEmails = false;
    public int marketingEmailLevel = 0;

    public boolean autoRefresh = true;
    /**
     * Seconds between the refreshes a screen asks for; the stream screen asks for 60.
     */
    public int refreshInterval;
    public boolean sessionExpired;
    /**
     * Community clips grouped by category id, filled by loadCommunityClips and queried there to
     * decide the paging cursor.
     */
    public final ItemCache clipCache = new ItemCache();
    public int eventCount = 0;
    public int sortMode = 0;
    public float scaleFactor = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public double screenDiagonalInches = 0;
    public float screenWidthDp = 0;
    public double rateValue = 0;

    // --- Other ---
    public String registerError = null;
    public String lastError = null;
    public int pendingCount = 0;
    public int retryCount = 0;

    /**
     * Orders devices by getDevicePosition, falling back to the index in visibleDevices when the
     * position is -1.
     */
    public Comparator deviceOrder;
    /**
     * Plan details parsed from the login result's accountInfo; analytics properties and fetchClips
     * read from it.
     */
    public final AccountPlan subscription;
    public final SharedPreferences prefs;
    /**
     * One editor shared by every method; each group of puts is followed by commit, which writes
     * synchronously.
     */
    public final SharedPreferences.Editor prefsEditor;

    {
        deviceOrder = new Comparator() {
            @Override
            public int compare(final Object o1, final Object o2) {
                // Reads the singleton's list rather than the list being sorted; in sortDevices
                // they are the same list, so a -1 position maps to the device's current index.
                final ArrayList<CameraDevice> dd = instance.visibleDevices;
                final CameraDevice v1 = (CameraDevice)o1;
                final CameraDevice v2 = (CameraDevice)o2;
                int result = 0;
                if ((dd != null) && (v1 != null) && (v2 != null)) {
                    int p1 = v1.getDevicePosition();
                    int p2 = v2.getDevicePosition();
                    // Example: v1 has position 3, v2 has position -1 and sits at index 1; p2
                    // becomes 1, the result is 3 - 1 = 2, and v2 sorts before v1.
                    if (p1 == -1) {
                        p1 = dd.indexOf(v1);
                    }
                    if (p2 == -1) {
                        p2 = dd.indexOf(v2);
                    }
                    result = p1 - p2;
                }
                return result;
            }
        };
    }


    /**
     * The subscription must be assigned here because it is final; the editor is created once and
     * reused for the object's lifetime.
     */
    public AccountManager(){subscription=new AccountPlan();
        // Obtain global preferences for reading/writing app settings
        this.prefs = PreferenceManager
                .getDefaultSharedPreferences(PelvilorApplication.appContext);

        // Editor used to persist settings to local storage
        this.prefsEditor = prefs.edit();
    }

    /**
     * Returns true only while more than five minutes remain before the token's expiry; with no
     * token it returns false.
     */
    public boolean isTokenValid() {
        if (this.authToken != null) {
            TimedToken tt = new TimedToken(this.authToken);

            // 5 * 60 * 1000 = 300000 ms, so for expiresAt = 1000000 the token counts as invalid
            // from 700000 onward.
            if (System.currentTimeMillis() >= tt.expiresAt - (5 * 60 * 1000)) {
               return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks the calling thread until the groups request finishes, so it must not run on the main
     * thread; groupsJson keeps its old value on failure or unparsable body.
     */
    public final void loadGroups(){
        final String url = String.format("%s/users/%s/groups", authenticatorUrl, userId);
        final ArrayList<NameValuePair> params = new ArrayList<>();

        Map<String, String> headers = new HashMap<String,String>();
        // Account endpoints take the token in an Authorization header with this fixed scheme
        // prefix, unlike logger endpoints which take it as a "token" parameter.
        headers.put("Authorization", "CamvistaToken " + authToken);

        ApiClient.Response output = new ApiClient.Request("GET", url, params, null, headers).toFuture().blockingFirst();
        if(AppUtils.isHttpSuccess(output.statusCode)) {
            try {
                groupsJson = new JSONArray(output.body);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Also blocking; on a non-success status the previous license object is kept.
     */
    public final void loadLicense(){
        final String url = String.format("%s/account/%s/licenses", authenticatorUrl, userId);
        final ArrayList<NameValuePair> params = new ArrayList<>();

        Map<String, String> headers = new HashMap<String,String>();
        headers.put("Authorization", "CamvistaToken " + authToken);

        ApiClient.Response output = new ApiClient.Request("GET", url, params, null, headers).toFuture().blockingFirst();
        if(AppUtils.isHttpSuccess(output.statusCode)) {
            Gson gson = new Gson();
            // Gson maps the response body straight onto License; a body that does not match throws
            // and propagates to the caller.
            license = gson.fromJson(output.body, License.class);
        }
    }

    /**
     * Queues one settings-change metadata event per top-level key of settings, tagged with the
     * device username and the "send" action; a null settings object queues nothing.
     */
    public final void sendSettings(CameraDevice device, JSONObject settings) throws JSONException {
        if (settings == null) return;
        // names() returns null for an empty JSONObject, so an empty settings object would fail in
        // keys.length().
        JSONArray keys = settings.names();
        for (int i = 0; i < keys.length(); ++i) {
            String key = (String) keys.get(i);
            JSONObject eventObject;
            MetadataUploader metadataUploader = MetadataUploader.instance;

            eventObject = metadataUploader.eventBuilder.settingsChangeEvent(device.username, "send", null, null, key, settings.opt(key));
            metadataUploader.queueEvent(eventObject, true);
        }
    }

    /** Logs in with the stored credentials, or refreshes the web login when there is no password */
    public synchronized boolean login() {
        // Without a password the SSO path is taken: no webLoginData means failure, otherwise
        // refreshLogin's result is returned; if refreshLogin throws, the code falls through to the
        // credential request.
        if (password == null || password.isEmpty()) {
            if (webLoginData == null) return false;
            try {
                return refreshLogin();
            } catch (Exception e) {}
        }

        JSONObject json = null;
        JSONObject result = null;
        final List<NameValuePair> params = new ArrayList<>();

        switch (loginMode) {
            case 0:
                params.add(new BasicNameValuePair("version", "1.1"));
                params.add(new BasicNameValuePair("fb_token", facebookToken));
                params.add(new BasicNameValuePair("app_version", AppUtils.getAppVersionString()));
                params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
                break;
            case 1:
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("version", "1.1"));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("app_version", AppUtils.getAppVersionString()));
                params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
                break;
        }

        try {

            // The authenticator address is read fresh so a redirect stored by an earlier login or
            // SSO call is honoured.
            authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
            json = httpClient.getJson(authenticatorUrl + "/login", params);
            lastError = json.optString("err");
            result = json.getJSONObject("result");

            // A "location" answer means another authenticator owns this account: it is stored for
            // later runs and the same request is repeated once there; an "authenticator" value is
            // only adopted for this session.
            if (result.has("location")) {
                authenticatorUrl = result.getString("location");
                prefsEditor.putString("authenticator", authenticatorUrl);
                prefsEditor.commit();

                json = httpClient.getJson(authenticatorUrl + "/login", params);
                result = json.getJSONObject("result");
            } else if (result.has("authenticator")) {
                authenticatorUrl = result.getString("authenticator");
            }


            // Remote settings are applied before the required fields are read, so they take effect
            // even if a later field is missing and the method returns false.
            AppUtils.applyRemoteSettings(result);

            JSONObject accountInfo = result.getJSONObject("accountInfo");

            // getString and getLong throw when authToken, paymentServer, time or uid are absent,
            // which ends the method with false before any device load.
            authToken = result.getString("authToken");
            paymentServerUrl = result.getString("paymentServer");
            long serverTime = result.getLong("time");
            long clientTime = System.currentTimeMillis();

            subscription.parseFromJson(accountInfo, result.getLong("time"));
            userId = result.getString("uid");
            distributorId = result.optString("distributorid");
            installerId = result.optString("installerid");
            managementType = result.optString("managementType");
            result.optString("managementScope");

            // Example: with distributor "d1" and a drawable named "id_d1_launch", connectId
            // becomes "d1"; without that drawable, or with no distributor, it becomes the
            // installer id.
            String activeInstaller = "";
            if (distributorId != "") {
                if (AppUtils.getIntConstant("id_" + distributorId + "_launch", R.drawable.class) > 0) {
                    activeInstaller = distributorId;
                } else {
                    activeInstaller = installerId;
                }
            } else {
                activeInstaller = installerId;
            }
            prefsEditor.putString("connectId", activeInstaller);

            // The server may send the literal text "null" for a missing installer, so that string
            // also counts as not an installer.
            boolean isInstaller = (installerId != null && !installerId.isEmpty() && !"null".equals(installerId));
            prefsEditor.putBoolean("ACCOUNT_IS_INSTALLER", isInstaller).commit();
            prefsEditor.putString("lastLoggedInUser", userId);
            prefsEditor.commit();

            // Adds the user's own account before loadDevices so parseAccounts finds it and keeps
            // it during pruning.
            addAccount(userId, email);

            // The three loads run in order on this thread and their own failures are not checked
            // here; the device count below reflects whatever devices holds at that point.
            loadDevices();
            loadGroups();
            loadLicense();

            FirebaseAnalytics analytics = AnalyticsLogger.analytics;
            if (analytics != null) {
                analytics.setUserId(userId);
            }
            AnalyticsLogger.setUserProperty("device_count", Integer.toString(devices.size()));
            AnalyticsLogger.setUserProperty("account_type", subscription.type);
            AnalyticsLogger.setUserProperty("max_age", Long.toString(subscription.effectiveMaxAge));
            AnalyticsLogger.setUserProperty("max_devices", Integer.toString(subscription.maxDevices));
        } catch (Exception e) {
            return false;
        }

        // Runs only after a successful login, since it compares a saved purchase against the
        // session's user id.
        checkPurchase();

        return true;
    }

    /**
     * Links each alert to the clip whose alertId equals the alert's fileSize, in both directions,
     * then rewrites events with the same alerts in the same order; does nothing unless both lists
     * are non-empty.
     */
    public final void linkAlertsToClips(CameraDevice device){
        if(device.events == null || device.events.isEmpty() || device.streams == null || device.streams.isEmpty())return;
        ArrayList<DeviceInfo> alertList = new ArrayList<>();
        for(DeviceInfo alert : (ArrayList<DeviceInfo>) device.events){
            for(CameraStream stream : device.streams){
                if(alert.fileSize == stream.alertId){
                    alert.parent = stream;
                    stream.alert = alert;
                }
            }
            alertList.add(alert);
        }
            device.events.clear();
            device.events.addAll(alertList);
    }

    /**
     * Rebuilds the list under its own lock from devices, skipping null entries, devices whose host
     * is in hiddenDeviceIds and devices not flagged recording, then sorts it.
     */
    public void refreshVisibleDevices() {
        synchronized(visibleDevices) {
            visibleDevices.clear();
            for (int i = 0; i < devices.size(); ++i) {
                if (devices.get(i) != null && !hiddenDeviceIds.contains(devices.get(i).host)) {
                    if (devices.get(i).recording) {
                        visibleDevices.add(devices.get(i));
                    }
                }
            }
            sortDevices();
        }
    }

    /**
     * Registers this phone with the authenticator; acceptMarketing sets the newaccount flag to "1"
     * and logs a sign_up event on success. Returns true once the response contains a result
     * object, with the uid saved for later sessions.
     */
    public synchronized boolean register(final boolean acceptMarketing) {
        JSONObject json = null;
        final List<NameValuePair> params = new ArrayList<>();
        String makeAccount = acceptMarketing ? "1" : "0";

        if (httpClient != null && prefsEditor != null) {
            // Index 0 holds the current Android id and index 1 an older stored id when it differs;
            // both are sent when the older one exists so the server can relate them.
            String[] phoneIds = instance.getPhoneIds();

            switch (loginMode) {
                case 0:
                    params.add(new BasicNameValuePair("fb_token", facebookToken));
                    params.add(new BasicNameValuePair("fbid", facebookUserId));
                    if (phoneIds[1] != null && !phoneIds[1].isEmpty()) {
                        params.add(new BasicNameValuePair("androidid", phoneIds[0]));
                        params.add(new BasicNameValuePair("phoneid", phoneIds[1]));
                        String androidID = phoneIds[0];
                        String oldAndroidID = phoneIds[1];
                    } else {
                        params.add(new BasicNameValuePair("phoneid", phoneIds[0]));
                        String newAndroidID = phoneIds[0];
                    }
                    params.add(new BasicNameValuePair("devicename", AppUtils.getDeviceMarketingName()));
                    params.add(new BasicNameValuePair("app_version", AppUtils.getAppVersionString()));
                    params.add(new BasicNameValuePair("newaccount", makeAccount));
                    params.add(new BasicNameValuePair("bundle", "Android"));
                    params.add(new BasicNameValuePair("vieweronly", "0"));
                    params.add(new BasicNameValuePair("version", "1.2"));
                    params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
                    break;
                case 1:
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("password", password));
                    if (phoneIds[1] != null && !phoneIds[1].isEmpty()) {
                        params.add(new BasicNameValuePair("androidid", phoneIds[0]));
                        params.add(new BasicNameValuePair("phoneid", phoneIds[1]));
                        String androidID = phoneIds[0];
                        String oldAndroidID = phoneIds[1];
                    } else {
                        params.add(new BasicNameValuePair("phoneid", phoneIds[0]));
                        String newAndroidID = phoneIds[0];
                    }
                    params.add(new BasicNameValuePair("devicename", AppUtils.getDeviceMarketingName()));
                    params.add(new BasicNameValuePair("newaccount", makeAccount));
                    // The marketing level is sent only for email registration and only when the
                    // user opted into marketing emails.
                    if (marketingEmails) {
                        params.add(new BasicNameValuePair("marketingemails", Integer.toString(marketingEmailLevel)));
                    }
                    params.add(new BasicNameValuePair("app_version", AppUtils.getAppVersionString()));
                    params.add(new BasicNameValuePair("bundle", "Android"));
                    params.add(new BasicNameValuePair("vieweronly", "0"));
                    params.add(new BasicNameValuePair("version", "1.2"));
                    params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()));
                    break;
            }

            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                json = httpClient.getJson(authenticatorUrl + "/register", params);
                String output = params.toString();

                try {
                    JSONObject result = json.getJSONObject("result");
                    // Once the server confirms a uid and authenticator, the old phone-id folder on
                    // external storage is deleted, but only with write permission.
                    if (result.has("uid") && result.has("authenticator")) {
                        final File f = new File(Environment.getExternalStorageDirectory() + "/.mthgphoneid");
                        int hasWriteStoragePermission = PermissionUtils.checkPermission(PelvilorApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (f.exists() && hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                            AppUtils.deleteRecursively(f);
                        }
                    }

                    LoginSession.instance.userId = result.getString("uid");
                    // The uid is both set on the stream session and persisted, so later
                    // getPhoneUid calls return it.
                    AppUtils.savePhoneUid(result.getString("uid"));

                    if (acceptMarketing) {
                        AnalyticsLogger.logEvent("sign_up", null);
                    }


                    return true;
                } catch (final JSONException e) {
                    // A missing result object means failure; the server's err text, if any, is
                    // kept in registerError for the UI.
                    try {

                        registerError = json.getString("err");

                    } catch (final JSONException ee) {
                    }
                }
                return false;
            } catch (final Exception e) {
            }
        }

        return false;
    }

    /**
     * Sends a PUT with no body to a path built from the device's base id, host and the two dates;
     * returns the parsed reply, or null on any failure.
     */
    public JSONObject getScheduleOverride(CameraDevice device, String startDate, String endDate) {
        JSONObject json = null;
        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("Authorization", "CamvistaToken " + authToken);

                json = httpClient.putJsonWithHeaders(authenticatorUrl + "/scheduleOverride/" + device.getDeviceBaseId() + "/" + device.host + "/" + startDate + "/" + endDate, null, null, headers);
            } catch (Exception e) {
            }
        }
        return json;
    }

    /** Select all cameras */
    public void selectAllCameras() {
        devices.clear();

        currentAccountId = "0";
        currentAccountName = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.all_cameras);

        // currentAccount stays the signed-in user's session, so hidden ids are read from that
        // account's preferences even while all cameras are shown.
        currentAccount = findCurrentAccount();

        for (String key : accountsByUid.keySet()) {
            SessionStore session = accountsByUid.get(key);
            devices.addAll(session.items);
        }

        loadHiddenIds();
    }

    /** Select specific account based on JSON response */
    public void selectAccountFromJson(JSONObject json) {
        devices.clear();
        currentAccount = findCurrentAccount();
        currentAccountAlias = "";
        ArrayList<CameraDevice> allItems = new ArrayList<>();
        for (String key : accountsByUid.keySet()) {
            SessionStore session = accountsByUid.get(key);
            allItems.addAll(session.items);
        }

        try {
            currentAccountId = json.getString("id");
            currentAccountName = json.getString("name");

            JSONArray uidds = json.getJSONArray("uidds");
            for (int i = 0; i < uidds.length(); ++i) {
                String uidd = uidds.getString(i);
                for (CameraDevice device : allItems) {
                    if (device.deviceId.contentEquals(uidd)) devices.add(device);
                }
            }
        } catch (Exception e) {
            // On a missing field the method returns before loadHiddenIds, so devices keeps any
            // matches added so far and visibleDevices is not rebuilt.
            e.getMessage();
            return;
        }

        loadHiddenIds();
    }

    /** Switch to a specific account session */
    public void setCurrentAccount(SessionStore session) {
        if(session == null)return;
        currentAccountId = "";
        currentAccountName = "";
        currentAccount = session;
        currentAccountAlias = session.userName;
        devices = new ArrayList<>(currentAccount.items);
        loadHiddenIds();
    }

    /** Update camera settings via JSON PUT request */
    public JSONObject updateCameraSettings(CameraDevice device, final JSONObject json) {
        JSONObject response = null;
        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("Authorization", "CamvistaToken " + authToken);

                JSONObject updated = httpClient.putJsonWithHeaders(
                        authenticatorUrl + "/camera/" + device.getDeviceBaseId() + "/" + device.host + "/settings",
                        null,
                        json.toString(),
                        headers);
                sendSettings(device, json);
                response = updated;
            } catch (Exception e) {
            }
        }
        return response;
    }

    /** Post an alert to the device's logger server */
    public JSONObject addAlert(CameraDevice device, final JSONObject json) {
        JSONObject response = null;
        if (httpClient != null) {
            try {
                String url = device.serverAddress + "/add?uid=" + AppUtils.getPhoneUid();
                response = new JSONObject(ApiClient.requestJson(
                        url,
                        null,
                        "POST",
                        json));
            } catch (Exception e) {
            }
        }
        return response;
    }

    /** Update viewer-level camera settings */
    public JSONObject updateViewerSettings(CameraDevice device, JSONObject viewerSettings) {
        JSONObject response = null;
        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("Authorization", "CamvistaToken " + authToken);

                JSONObject updated = httpClient.postJson(
                        authenticatorUrl + "/viewer/" + device.getDeviceBaseId() + "/" + device.host + "/settings",
                        null,
                        viewerSettings,
                        headers);
                sendSettings(device, viewerSettings);
                response = updated;
            } catch (Exception e) {
            }
        }
        return response;
    }

    /** Initiate push registration task for a device */
    public void startDeviceTask(Context context, String deviceId, String useid) {
        com.pelvilor.manythingviewer.Classes.PushRegistrar Registrar = new com.pelvilor.manythingviewer.Classes.PushRegistrar(context, deviceId, useid);
        Registrar.new RegistrationTask().execute();
    }

    public void sortDevices() {
        synchronized (visibleDevices) {
            try {
                // Any exception from the comparator is swallowed, leaving the list in whatever
                // order the sort reached.
                java.util.Collections.sort(instance.visibleDevices, deviceOrder);
            } catch (Exception e) {
               e.toString();
            }
        }

    }

    /**
     * Keeps the first length characters and appends "..." only when the text is longer: ("abcdef",
     * 3) gives "abc...", ("abc", 3) gives "abc", and null gives "".
     */
    public String truncate(String value, int length) {
        if (value == null) return "";

        if (value.length() > length) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i != length; i++) {
                sb.append(value.charAt(i));
            }
            sb.append("...");
            return sb.toString();
        }
        return value;
    }

    /**
     * Reloads the current account's hidden device ids from its own preferences and rebuilds
     * visibleDevices; with no current account nothing is hidden.
     */
    public void loadHiddenIds() {
        // hiddenDeviceIds becomes the very list in currentAccount.ids, or a new empty list when
        // there is no current account. Clearing and refilling
        // account.ids below therefore updates hiddenDeviceIds as well.
        hiddenDeviceIds = currentAccount != null ? (ArrayList<String>) currentAccount.ids : new ArrayList<String>();

        if (currentAccount != null) {
            // Example: userId "42" with currentAccountId "7" reads key "42_7-ids"; with no account
            // id selected the key is "42-ids".
            String prefId = currentAccount.userId + instance.getIdSuffix() + "-ids";
            String idString = currentAccount.preferences.getString(prefId, "");
            SessionStore account = currentAccount;
            account.ids.clear();

            if (!idString.equals("")) {
                // saveHiddenIds writes "a:b:", and split drops the trailing empty string, so the
                // list becomes [a, b].
                String[] idArray = idString.split(":");
                Collections.addAll(account.ids, idArray);
            }
        }
        refreshVisibleDevices();
    }

    /**
     * Writes the current account's ids joined with ":" under the same key loadHiddenIds reads; the
     * key is cleared and committed first, then the joined value is written and committed.
     */
    public void saveHiddenIds() {
        if (currentAccount != null) {

            currentAccount.editor.putString(currentAccount.userId + instance.getIdSuffix() + "-ids", "");

            currentAccount.editor.commit();

            StringBuilder b = new StringBuilder();

            for (int i = 0; i < currentAccount.ids.size(); ++i) {
                b.append(currentAccount.ids.get(i));
                b.append(":");
            }

            currentAccount.editor.putString(currentAccount.userId + instance.getIdSuffix() + "-ids", b.toString());
            currentAccount.editor.commit();
        }
    }

    /**
     * Merges the devices response into accountsByUid: each top-level key is an account uid whose
     * object holds an "alias" and a "devices" map. Existing sessions and devices are updated in
     * place so references held elsewhere stay valid.
     */
    public final void parseAccounts(JSONObject result) throws JSONException {
        Iterator<String> it;
        for (it = result.keys(); it.hasNext(); /**/) {
            String uid = it.next();
            JSONObject account = result.getJSONObject(uid);

            if (!accountsByUid.containsKey(uid)) {
                String name = account.getString("alias");
                SessionStore session = new SessionStore();
                session.userId = uid;
                session.userName = name;
                accountsByUid.put(uid, session);
            } else {
                String name = account.getString("alias");
                accountsByUid.get(uid).userName = name;
            }

            // Plan limits are copied only when accountInfo exists; optLong and optInt default
            // missing fields to 0.
            JSONObject info = result.optJSONObject(uid);
            info = info.optJSONObject("accountInfo");
            if(info!=null) {
                accountsByUid.get(uid).tracker.maxAge=info.optLong("maxAge");
                accountsByUid.get(uid).tracker.maxDevices = info.optInt("maxDevices");
            }

            SessionStore session = accountsByUid.get(uid);
            JSONObject devices = account.getJSONObject("devices");

            String androidId = AppUtils.getPhoneUid();
            CameraDevice selfDevice = null;

            ArrayList<CameraDevice> parsedDevices = new ArrayList<>();
            for (Iterator<String> iterator = devices.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                JSONObject d = devices.getJSONObject(key);
                JSONArray permissions = d.optJSONArray("permissions");

                String deviceUid = d.getString("uidd");

                // A known device object is reused; new ones are added to the session unless the
                // device's uidd equals this phone's own uid, in which case it is marked loaded.
                CameraDevice device = session.findItem(deviceUid);
                if (device == null) {
                    device = new CameraDevice();
                    if (!androidId.isEmpty() && androidId.equals(deviceUid)) {
                        device.loaded = true;
                        selfDevice = device;
                    } else {
                        session.items.add(device);
                    }
                }

                String phoneName = d.getString("phonename");
                String cloudId = d.getString("adaptrCloudId");

                // The server sends the text "null" for no cloud id, which is turned into a real
                // null.
                if (cloudId.contentEquals("null")) cloudId = null;

                device.deviceId = deviceUid;

                // Permission letters set flags and never clear them: "r" sets hidden, "a" sets
                // shared, "v" sets owner.
                for (int i = 0; i < permissions.length(); ++i) {
                    if ("r".equals(permissions.optString(i))) {
                        device.hidden = true;
                    }
                    if ("a".equals(permissions.optString(i))) {
                        device.shared = true;
                    }
                    if ("v".equals(permissions.optString(i))) {
                        device.owner = true;
                    }
                }

                device.username = phoneName;
                // The host is the part after the first dot of the uidd, so "42.3" gives host "3";
                // a uidd without a dot throws and stops parsing.
                device.host = deviceUid.split("\\.")[1];
                device.recording = true;
                device.serialNumber = cloudId;

                parsedDevices.add(device);
            }

            if (selfDevice != null) {
                session.items.add(selfDevice);
            }

            // The session's items become exactly the devices in this response, in response order,
            // so devices the server dropped disappear.
            session.items.clear();
            session.items.addAll(parsedDevices);

            if (!androidId.isEmpty()) {
                AnalyticsLogger.setUserProperty("device_id", androidId);
            }
        }

        Set<String> userNames = null;
        // Removes sessions absent from the response, keeping the signed-in user's own session even
        // when the server omitted it.
        for (Iterator<Map.Entry<String, SessionStore>> it2 = accountsByUid.entrySet().iterator(); it2.hasNext(); ) {
            Map.Entry<String, SessionStore> entry = it2.next();
            String uid = entry.getValue().userId;
            if (!result.has(uid) && !uid.equals(userId)) {
                it2.remove();
            }
        }
        userNames = accountsByUid.keySet();

        // The account uids are saved as lastLoggedInUsers.
        prefsEditor.putStringSet("lastLoggedInUsers", userNames);
        prefsEditor.commit();
    }

    /**
     * Fetches viewer info for every device and copies server fields onto the CameraDevice objects
     * already in the sessions; devices not found are skipped, and any error stops the whole
     * refresh silently.
     */
    public void refreshDeviceInfo()
    {
        ArrayList<CameraDevice> d = new ArrayList<>();

        synchronized (this) {
            try {
                Map<String, String> headers = new HashMap<String,String>();
                headers.put("Authorization", "CamvistaToken " + authToken);

                JSONObject json = httpClient.getJsonWithHeaders(authenticatorUrl + "/devices/viewerInfo", null, headers);

                JSONObject result = json.getJSONObject("result");

                Iterator<String> keys = result.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject account = result.getJSONObject(key);
                    JSONObject devices = account.getJSONObject("devices");

                    Iterator<String> deviceKeys = devices.keys();
                    while (deviceKeys.hasNext()) {
                        String deviceKey = deviceKeys.next();
                        JSONObject deviceInfo = devices.getJSONObject(deviceKey);

                        String uidd = deviceInfo.getString("uidd");
                        // The part before the first dot names the account, so "42.3" is looked up
                        // in the session for "42".
                        String id = uidd.split("\\.")[0];

                        CameraDevice device = accountsByUid.get(id).findItem(uidd);

                        if (device == null)
                            continue;

                        // Several server fields land in differently named properties: the stream
                        // server in statusText, the logger host in serverAddress, the app version
                        // in token, phoneid in model and deviceType in cameraType.
                        device.statusText = deviceInfo.getString("wowza");
                        device.serverAddress = "https://" + deviceInfo.getString("logger");
                        device.token = deviceInfo.getString("appVersion");

                        String username = deviceInfo.getString("phonename");
                        String nickname = deviceInfo.getString("streamname");
                        String model = deviceInfo.getString("deviceType");
                        String make = deviceInfo.getString("phoneid");
                        String firmware = deviceInfo.optString("onvifUuid");
                        int quota = deviceInfo.optInt("analyticsEnabled");

                        JSONArray extras = new JSONArray();
                        if(deviceInfo.optJSONArray("tags")!=null) {
                            extras = deviceInfo.getJSONArray("tags");
                        }

                        device.username = username;
                        device.nickname = nickname;
                        device.model = make;
                        device.cameraType = model;
                        device.firmware = firmware;
                        device.extras = extras;
                        device.dirty = quota==1;

                        try
                        {
                            device.hdmiEnabled = deviceInfo.getInt("hdmiEnabled")!=0;
                            device.trial = true;
                        }
                        catch(JSONException e)
                        {
                            device.hdmiEnabled = false;
                            device.trial = false;
                        }

                        // For this phone's own device the stream session takes its id, logger and
                        // stream server, and push registration restarts with them.
                        if (device.loaded) {
                            LoginSession.instance.userId = device.deviceId;
                            LoginSession.instance.loggerServer = device.serverAddress;
                            LoginSession.instance.streamServer = device.statusText;

                            startDeviceTask(PelvilorApplication.appContext,
                                    LoginSession.instance.userId,
                                    LoginSession.instance.loggerServer);
                        }
                        // storable and audioEnabled change only when cloudRecordingEnabled is
                        // present; a positive value turns both on.
                        if (deviceInfo.has("cloudRecordingEnabled")) {
                            if (deviceInfo.getInt("cloudRecordingEnabled") > 0) {
                                device.storable = device.audioEnabled = true;
                            } else {
                                device.storable = device.audioEnabled = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Posts the redirect address, PKCE code verifier and authorization code to the Azure end step;
     * returns the server reply or null on failure.
     */
    public JSONObject exchangeAzureCode(String redirectUri, String codeVerifier, String authCode) {
        JSONObject json  = null;

        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                JSONObject data = new JSONObject();
                data.put("redirect_uri",redirectUri);
                data.put("code_verifier",codeVerifier);
                data.put("code",authCode);

                json = httpClient.postJson(authenticatorUrl + "/sso/azure/end", null, data, null);
            } catch (Exception e) {
                e.toString();
            }
        }
        return json;
    }

    /**
     * Applies a successful SSO or refresh login result: stores the token and identity, builds the
     * authenticator host from "region", loads accounts, groups and license, starts push
     * registration and persists the web-login tokens for refreshLogin.
     */
    public void applyLoginResult(JSONObject json) {
        // result is used without a null check, so a reply without a "result" object throws a
        // NullPointerException to the caller.
        JSONObject result = json.optJSONObject("result");

        JSONObject accountInfo = result.optJSONObject("accountInfo");

        authToken = result.optString("authToken");
        email = result.optString("email");

        installerId = result.optString("installerid");
        result.optString("managementScope");
        managementType = result.optString("managementType");

        String provider = result.optString("provider");
        String region = result.optString("region");

        // optInt returns 0 when uid is missing, which gives userId "0".
        userId = Integer.toString(result.optInt("uid"));
        String clientId = result.optString("clientUidd");

        LoginSession.instance.loggerServer = result.optString("logger");

        webLoginData = result.optJSONObject("webLogin");
        LoginSession.instance.config = new S3Config(result);
        rekognitionAllowed = result.optBoolean("britetorAllowed");

        authenticatorUrl = "https://" + region + "-auth-vpc.camvista.example";

        prefsEditor.putString("authenticator", authenticatorUrl);
        prefsEditor.commit();
        CacheOffsets.ready = true;
        prefsEditor.putString("lastLoggedInUser", userId);
        prefsEditor.commit();

        // Example: with no clientUidd and uid 42, the phone uid becomes "42.1".
        if (clientId != null && !clientId.isEmpty()) {
            AppUtils.savePhoneUid(clientId);
            LoginSession.instance.userId = clientId;
        } else {
            AppUtils.savePhoneUid(userId + ".1");
            LoginSession.instance.userId = userId + ".1";
        }

        addAccount(userId, email);
        loadDevices();
        loadGroups();
        loadLicense();

        instance.startDeviceTask(PelvilorApplication.appContext,
                LoginSession.instance.userId,
                LoginSession.instance.loggerServer);

        instance.prefsEditor.putString("isLoggedIn", "true");
        instance.prefsEditor.commit();

        instance.prefsEditor.putString("user", instance.email);
        instance.prefsEditor.commit();

        // Any missing web-login field skips saving the rest of them, but everything set earlier
        // stays applied.
        try {
            String loginToken = instance.webLoginData.getString("loginToken");
            String ssoRefreshToken = instance.webLoginData.getString("ssoRefreshToken");
            long uid = instance.webLoginData.getLong("uid");
            String sessionId = instance.webLoginData.getString("seriesId");
            prefsEditor.putString("loginToken", loginToken);
            prefsEditor.putString("ssoRefreshToken", ssoRefreshToken);
            prefsEditor.putLong("uid", uid);
            prefsEditor.putString("seriesId", sessionId);
            prefsEditor.commit();
        } catch (Exception e) {

        }

        FirebaseAnalytics analytics = AnalyticsLogger.analytics;
        if (analytics != null) {
            analytics.setUserId(userId);
        }
        AnalyticsLogger.setUserProperty("device_count", Integer.toString(devices.size()));
    }

    /**
     * Exchanges Azure tokens for a login. Returns 200 after applying the result, 307 after storing
     * a new authenticator (the caller is expected to retry), any other HTTP code as received, or 0
     * when the request or parsing fails.
     */
    public int loginWithAzure(String idToken, String refreshToken) {
        int rcode = 0;
        AccountManager app = AccountManager.instance;
        String[] phoneIds = app.getPhoneIds();
        String androidId, deviceId;
        // Uses the older stored phone id as phoneid when one exists, otherwise the current Android
        // id.
        if (phoneIds[1] != null && !phoneIds[1].isEmpty()) {
            deviceId = phoneIds[1];
            androidId = phoneIds[0];
        } else {
            deviceId = phoneIds[0];
            androidId = phoneIds[0];
        }
        String deviceName = AppUtils.getDeviceMarketingName();
        String appVersion = AppUtils.getAppVersionString();
        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                JSONObject data = new JSONObject();
                data.put("refresh_token",refreshToken);
                data.put("id_token",idToken);

                String queryParams = "?phoneid=" + deviceId + "&phonename=" + deviceName
                        + "&app_version=" + appVersion;

                // executeForPair answers with the status code text at index 0 and the body at
                // index 1.
                String[] response = ApiClient.executeForPair(authenticatorUrl + "/login/sso/azure/" + queryParams, null, "POST", data, null);

                int code = Integer.valueOf(response[0]);

                if (code == 200) {
                    JSONObject json = new JSONObject(response[1]);
                    String location = json.optString("location");
                    if (location == null || location.isEmpty()) {
                        applyLoginResult(json);
                    } else {
                        authenticatorUrl = location;
                        prefsEditor.putString("authenticator", authenticatorUrl);
                        prefsEditor.commit();
                        return 307;
                    }
                }
                rcode = code;
            } catch (Exception e) {
            }
        }


        return rcode;

    }
    /**
     * Re-logins by posting the saved webLoginData to the refresh endpoint and applying the reply;
     * returns false if the request or applyLoginResult throws.
     */
    public boolean refreshLogin() {

        String androidId, deviceId;
        String[] phoneIds = instance.getPhoneIds();
        if (phoneIds[1] != null && !phoneIds[1].isEmpty()) {
            deviceId = phoneIds[1];
            androidId = phoneIds[0];
        } else {
            deviceId = phoneIds[0];
            androidId = phoneIds[0];
        }
        String deviceName = AppUtils.getDeviceMarketingName();
        String appVersion = AppUtils.getAppVersionString();
        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                JSONObject data = webLoginData;

                String queryParams = "?phoneid=" + deviceId + "&phonename=" + deviceName
                        + "&app_version=" + appVersion;
                JSONObject json = httpClient.postJson(authenticatorUrl + "/login/refresh/" + queryParams, null, data, null);

                applyLoginResult(json);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts Azure sign-in with the fixed state, redirect address and the PKCE code challenge;
     * returns the server reply or null.
     */
    public JSONObject startAzureLogin(String codeChallenge) {
        JSONObject json = null;
        if (httpClient != null) {
            try {
                authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                JSONObject data = new JSONObject();
                data.put("state",STATE);
                data.put("redirect_uri", REDIRECT_URI);
                data.put("code_challenge", codeChallenge);

                json = httpClient.postJson(authenticatorUrl + "/sso/azure/start", null, data, null);
            } catch (Exception e) {
                e.toString();
            }
        }
        return json;
    }


    /**
     * True as soon as any known account has at least one device.
     */
    public boolean hasDevices() {
        for(String uid : accountsByUid.keySet())
        {
            if(accountsByUid.get(uid).items.size()>0)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Groups devices by serverAddress so each logger server gets one status request, carrying one
     * "uidd" parameter per device; a failure for one server is swallowed and the other servers
     * still run.
     */
    public final void fetchCameraStatus(ArrayList<CameraDevice> devices) {
        ArrayList<NameValuePair> params;
        boolean hasFreeSpace = AppUtils.hasFreeSpace;
        HashMap<String, ArrayList<CameraDevice>> devicesToFetch = new HashMap<String, ArrayList<CameraDevice>>();
        if (devices != null) {
            Iterator<CameraDevice> ds = devices.iterator();
            while (ds.hasNext()) {
                CameraDevice device = ds.next();
                if (device != null) {
                    String s = device.serverAddress;
                    if (!devicesToFetch.containsKey(s)) {
                        devicesToFetch.put(s, new ArrayList<CameraDevice>());
                    }
                    ArrayList<CameraDevice> internal = devicesToFetch.get(s);
                    internal.add(device);
                }
            }
        }

        Set<String> keys = devicesToFetch.keySet();
        for (String s : keys) {
            try {
                params = new ArrayList<NameValuePair>();
                ArrayList<CameraDevice> deviceList = devicesToFetch.get(s);
                Iterator<CameraDevice> devs = deviceList.iterator();
                while (devs.hasNext()) {
                    CameraDevice device = devs.next();
                    params.add(new BasicNameValuePair("uidd", device.deviceId));
                }

                Map<String, String> headers = new HashMap<String,String>();
                headers.put("Authorization", "CamvistaToken " + authToken);

                JSONObject result = httpClient.getJsonWithHeaders(s + "/cameras/status", params, headers);
                result.toString(2);

                JSONArray statusInfo = new JSONArray();
                // The reply nests result, then camera, then feature, then property; every property
                // value is collected flat and treated as a status object with "uidd" and "device"
                // fields.
                JSONObject camerasList = result.optJSONObject("result");

                if (camerasList != null) {
                    Iterator<String> cs = camerasList.keys();
                    while (cs.hasNext()) {
                        String cameraKey = cs.next();
                        JSONObject camera = camerasList.getJSONObject(cameraKey);
                        Iterator<String> feats = camera.keys();
                        while (feats.hasNext()) {
                            String featuresKey = feats.next();
                            JSONObject features = camera.getJSONObject(featuresKey);
                            Iterator<String> params2 = features.keys();
                            while (params2.hasNext()) {
                                String propertyKey = params2.next();
                                statusInfo.put(features.get(propertyKey));
                            }
                        }
                    }
                }

                // Each key of an error entry is a device uid, and that device is shown with status
                // code 2.
                JSONArray errors = result.optJSONArray("errors");
                if (errors != null) {
                    for (int i = 0; i < errors.length(); ++i) {
                        JSONObject error = errors.getJSONObject(i);
                        Iterator<String> items = error.keys();
                        while (items.hasNext()) {
                            CameraDevice c = AppUtils.findDeviceByUid(items.next());
                            c.setStatus(CameraDevice.statusToText(2));
                        }
                    }
                }

                for (int j = 0; j < statusInfo.length(); j++) {
                    JSONObject cs = statusInfo.getJSONObject(j);
                    CameraDevice cam = AppUtils.findDeviceByUid(cs.getString("uidd"));
                    if (cam != null) {
                        // Status objects with device true are parsed into the camera; others set
                        // status code 2, the same as an error.
                        if (cs.getBoolean("device")) {

                            String fbStreamId = cs.getString("facebookStreamId");
                            CameraDevice.parseStatus(cs, cam);

                        } else {
                            cam.setStatus(CameraDevice.statusToText(2));
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Resumes a purchase saved before it was confirmed, unless one is already in progress, by
     * sending it to the server on a new thread; on success the saved purchase is cleared.
     */
    public void checkPurchase() {
        // Check for a pending purchase

        SharedPreferences prefs = CameraSettingsManager.remotePrefs();

        if(prefs.contains("purchaseDetails") && !ActivityMyPlan.purchaseInProgress) {
            // The saved value is comma separated: receipt, uid and plan first; with 7 fields,
            // positions 3 to 5 are user id, marketplace and purchase type, otherwise position 3 is
            // the purchase type.
            String[] purchaseDetails = prefs.getString("purchaseDetails", null).split(",");
            Arrays.toString(purchaseDetails);

            String receiptNumber = purchaseDetails[0];
            String uid = purchaseDetails[1];
            String planName = purchaseDetails[2];
            String userId = null;
            String marketplace = null;
            String purchaseType = null;
            if (purchaseDetails.length == 7) {
                userId = purchaseDetails[3];
                marketplace = purchaseDetails[4];
                purchaseType = purchaseDetails[5];
            } else {
                purchaseType = purchaseDetails[3];
            }

            // Only the user who made the purchase may complete it, so a different signed-in uid
            // leaves the saved purchase untouched.
            if (!LoginSession.instance.userId.equals(uid)) {
                return;
            }
            (new Thread(new ActivityMyPlan.PurchaseRequestTask(planName, receiptNumber, userId, marketplace, purchaseType,
                    new ActivityMyPlan.SubscriptionCallback() {
                        @Override
                        public void onSubscribed(String receiptId, String store) {
                            ActivityMyPlan.clearSavedPurchase();
                            // Amazon purchases must also be reported as fulfilled to the Amazon
                            // purchasing service, which needs a registered listener first.
                            if (store.equals("amazon")) {
                                PurchaseManager purchaseManager = new PurchaseManager(BaseCameraActivity.instance, null);
                                PurchaseListener purchaseListener = new PurchaseListener(purchaseManager, null);
                                PurchasingService.registerListener(PelvilorApplication.appContext, purchaseListener);
                                PurchasingService.notifyFulfillment(receiptNumber, FulfillmentResult.FULFILLED);

                                if (store.equals(instance.subscription.planName)) {
                                    BaseCameraActivity.instance.showDialog("Existing Subscription?",
                                            "If you already have a Camvista subscription via Amazon, please cancel your previous subscription.", 10);
                                }
                            }
                            ActivityMyPlan.purchaseInProgress = false;
                        }
                    }))).start();
        }
    }

    /**
     * Asks the logger server to delete every alert of the device and clears the local list on
     * success; returns false for a null device or a failed request.
     */
    public boolean deleteAllAlerts(CameraDevice device) throws IOException {
        if (device == null) return false;

        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", device.deviceId));
        params.add(new BasicNameValuePair("token", authToken));

        try {
            JSONObject json = httpClient.getJson(device.serverAddress + "/delallalerts", params);
            device.events.clear();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean deleteAlert(long id, CameraDevice device) throws IOException {
        if (device == null) return false;

        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", device.deviceId));
        params.add(new BasicNameValuePair("id", Long.toString(id)));
        params.add(new BasicNameValuePair("token", authToken));

        try {
            JSONObject json = httpClient.getJson(device.serverAddress + "/delalert", params);
            // Removes local alerts whose fileSize equals the deleted id.
            for (int i = 0; i < device.events.size(); ++i) {
                if (device.events.get(i).fileSize == id) device.events.remove(i);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Appends the device's alerts from its logger server, then links them to clips. Returns false
     * on error or when new alerts were added, and true only when the count did not change, so
     * callers can page until it returns true.
     */
    public boolean fetchAlerts(CameraDevice device, long from, long to, Set labels, int resultSize) {
        int originalSize = 0;
        try {
            ArrayList<DeviceInfo> alerts = (ArrayList<DeviceInfo>) device.events;
            originalSize = alerts.size();
            String uid = device.deviceId;
            String server = device.serverAddress;
            JSONArray array = null;
            JSONObject obj = null;
            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("offset", "0"));
            // A resultSize of 0 asks for the default page of 60 alerts.
            if (resultSize == 0) {
                params.add(new BasicNameValuePair("limit", Integer.toString(60)));
            } else {
                params.add(new BasicNameValuePair("limit", Integer.toString(resultSize)));
            }
            params.add(new BasicNameValuePair("token", authToken));
            // Uses the plan age limit of the current account, not of the device's owning account.
            params.add(new BasicNameValuePair("maxage",Long.toString(currentAccount.tracker.maxAge)));
            // Millisecond dates become seconds plus one day: 1700000000000 gives startt
            // 1700086400.
            if (from > 0) {
                from = from / 1000 + (24 * 60 * 60);
                params.add(new BasicNameValuePair("startt", Long.toString(from)));
            } else {
                params.add(new BasicNameValuePair("startt", "0"));
            }

            if (to > 0) {
                to = to / 1000 + (24 * 60 * 60);
                params.add(new BasicNameValuePair("endt", Long.toString(to)));
            } else if (alerts.size() > 0) {
                if(alerts.get(alerts.size()-1)!=null) {
                    to = alerts.get(alerts.size() - 1).createdAt / 1000;
                    params.add(new BasicNameValuePair("endt", Long.toString(to)));
                }
            }

            BritetorHelper.addBritetorParams(params, labels);

            obj = httpClient.getJson(server + "/alert", params);
            array = obj.getJSONArray("result");

            for (int i = 0; i < array.length(); ++i) {
                JSONObject alertData = array.getJSONObject(i);
                try {
                    // Alerts are added under the tracker of the account owning the device; one
                    // unreadable alert is skipped without stopping the rest.
                    String id = device.getDeviceBaseId();
                    AppUtils.addEventFromJson(alertData, device, accountsByUid.get(id).tracker, false);
                } catch (Exception e) {

                }

            }
            // Clips are fetched only the first time, while the device has no clip list yet.
            if(device.streams == null)
            {
                fetchClips(device);
            }
            linkAlertsToClips(device);

            int newSize = alerts.size();

            if (originalSize != newSize) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Appends the device's clips from its logger server into device.streams, creating the list
     * when needed; returns false on error or when clips were added.
     */
    public boolean fetchClips(CameraDevice device) {
        int originalSize = 0;
        try {
            if(device.streams == null)
            {
                device.streams = new ArrayList<CameraStream>();
            }

            ArrayList<CameraStream> alerts = device.streams;
            originalSize = alerts.size();
            String uid = device.deviceId;
            String server = device.serverAddress;
            JSONArray array = null;
            JSONObject obj = null;

            final List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", authToken));
            params.add(new BasicNameValuePair("version", "1.1"));

            obj = httpClient.getJson(server + "/listclips", params);
            array = obj.getJSONArray("result");

            String s = array.toString(2);

            for (int i = 0; i < array.length(); ++i) {
                JSONObject alertData = array.getJSONObject(i);
                String str = alertData.toString(2);

                try {
                    int allowmanything = alertData.getInt("allowmanything");
                    int shared = alertData.getInt("shared");

                    // Only clips with a non-zero allowmanything or shared flag are added; either
                    // flag missing skips that clip.
                    if(allowmanything==0 && shared==0){}
                    else {
                            AppUtils.addPublicClipFromJson(alertData, alerts, subscription, false);
                    }
                } catch (Exception e) {

                }

            }


            int newSize = alerts.size();

            if (originalSize != newSize) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the "result" text from the device's fetchsettings endpoint, or null on any failure.
     */
    public String fetchSettingsString(CameraDevice device) {
        JSONObject obj;
        try {
            if (httpClient != null) {
                String server = device.serverAddress;
                String uid = device.deviceId;
                String url = server + "/fetchsettings?uid=" + uid;
                obj = httpClient.getJson(url, null);
                return obj.getString("result");
            }
        } catch(Exception e) {}
        return null;
    }

    /**
     * Returns the session whose key equals userId, or null when the signed-in user has no session
     * yet.
     */
    public SessionStore findCurrentAccount() {
        for (String key : accountsByUid.keySet()) {
            if (key.equals(userId)) {
                return accountsByUid.get(key);
            }
        }
        return null;
    }

    public String getAuthenticatorUrl() {
        return prefs.getString("authenticator", "https://auth1.camvista.example");
    }

    /**
     * Sets the app colours in priority order: a single distributor colour for both; otherwise
     * separate distributor button and nav colours; and when neither exists, the installer's
     * colours. Then rebuilds the shared colour set only if either value differs from it.
     */
    public void applyColours(Context context) {
        // Apply OEM-specific colours
        AccountManager app = AccountManager.instance;
        app.primaryColour = "#40a5b4";
        app.navColour = "#424143";
        customColours = false;

        // Resource ids are looked up by name from the distributor id; 0 means no such string
        // resource.
        int colourInt = AppUtils.getIntConstant("cctv_colour_" + instance.distributorId, R.string.class);
        if (colourInt != 0) {
            app.primaryColour = AppUtils.getLocalizedString(context, colourInt);
            app.navColour = AppUtils.getLocalizedString(context, colourInt);
            customColours = true;
        } else {
            colourInt = AppUtils.getIntConstant("cctv_button_colour_" + instance.distributorId, R.string.class);
            if (colourInt != 0) {
                app.primaryColour = AppUtils.getLocalizedString(context, colourInt);
                customColours = true;
            }

            colourInt = AppUtils.getIntConstant("cctv_nav_colour_" + instance.distributorId, R.string.class);
            if (colourInt != 0) {
                app.navColour = AppUtils.getLocalizedString(context, colourInt);
                customColours = true;
            }
        }

        // Apply installer-specific colours if didn't have custom distributor ones
        if (!customColours) {
            // Installer colours are ignored when empty or the literal text "null".
            if (app.installerColour != null && !app.installerColour.isEmpty() && !app.installerColour.contentEquals("null"))
                app.primaryColour = new String(app.installerColour);
            if (app.installerSecondaryColour != null && !app.installerSecondaryColour.isEmpty() && !app.installerSecondaryColour.contentEquals("null"))
                app.navColour = new String(app.installerSecondaryColour);
        }

        AccountInfo accountInfo = (AccountInfo) ServiceLocator.get();

        boolean change = !(
                app.primaryColour.equals(accountInfo.colours.primary) &&
                        app.navColour.equals(accountInfo.colours.navigation)
        );

        if (change) {
            AccountInfo current = (AccountInfo) ServiceLocator.get();
            current.colours = current.buildColours();
        }
    }

    /**
     * Returns "" for the plain account view and "_" plus the account id otherwise, for example
     * "_7" for group 7 or "_0" for all cameras.
     */
    public String getIdSuffix() {
        String suid = "";
        if (!currentAccountId.contentEquals("")) {
            suid = "_" + instance.currentAccountId;
        }
        return suid;
    }

    /**
     * Returns two ids each prefixed "cctv/": index 0 is the current Android id, and index 1 is the
     * id saved in the phoneid file only when it differs. Example: current "abc" and file "xyz"
     * give ["cctv/abc", "cctv/xyz"]; without the file index 1 stays null.
     */
    public String[] getPhoneIds() {

        boolean hasFreeSpace = AppUtils.hasFreeSpace;
        String androidId = Settings.Secure.getString(PelvilorApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String id = Settings.Secure.getString(PelvilorApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String[] ids = new String[2];
        FileInputStream fis = null;
        int hasWriteStoragePermission = PermissionUtils.checkPermission(PelvilorApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The saved id file is read only with external storage write permission; without it, or on
        // any read error, only the current id is returned.
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            File root = new File(Environment.getExternalStorageDirectory() + "/.mthgphoneid");
            File f = new File(root.getPath() + "/phoneid.txt");
            try {
                if (root.exists() && f.exists()) {
                    fis = new FileInputStream(f);
                    String oldId = StreamText.readAll(fis, Charset.defaultCharset());
                    if (!oldId.equals(id)) {
                        ids[0] = id;
                        ids[1] = oldId;
                    } else {
                        ids[0] = id;
                    }
                } else {
                    ids[0] = id;

                }
            } catch (final FileNotFoundException e) {
                ids[0] = id;
            } catch (final IOException e) {
                ids[0] = id;
            } finally {
                IoUtils.closeQuietly(fis);
            }

        } else {
            ids[0] = id;
        }

        for (int i = 0; i < 2; ++i) {
            if (ids[i] != null && !ids[i].isEmpty()) ids[i] = "cctv/" + ids[i];
        }

        return ids;
    }

    /** Fetch the accounts and their devices */
    public synchronized boolean loadDevices() {
        try {
            Map<String, String> headers = new HashMap<String,String>();
            headers.put("Authorization", "CamvistaToken " + authToken);

            JSONObject json = httpClient.getJsonWithHeaders(
                    authenticatorUrl + "/devices",
                    null,
                    headers);

            lastError = json.optString("err");

            JSONObject result = json.getJSONObject("result");

            parseAccounts(result);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /** Fetch info about the installer associated with the current account */
    public void loadInstaller() {
        // Reset installer info
        instance.installerEmail = instance.installerName = instance.installerPhone = instance.installerLogo = instance.installerColour
                = instance.installerSecondaryColour = instance.installerLaunchLogo = null;

        // Skip if installer ID is null or empty
        if (instance.installerId == null || instance.installerId.equals("")) return;

        // Every field is read with getString, so one missing field stops the copy, keeps the
        // fields already set and skips saving the launch logo.
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", userId));
            params.add(new BasicNameValuePair("installerid", installerId));
            params.add(new BasicNameValuePair("token", authToken));

            JSONObject json = httpClient.getJson(authenticatorUrl + "/installer", params);
            String result = json.toString(2);

            json = json.getJSONObject("result");

            AccountManager app = AccountManager.instance;
            app.installerEmail = json.getString("email");
            app.installerName = json.getString("name");
            app.installerPhone = json.getString("phone");
            json.getString("company");
            json.getString("info");
            app.installerLogo = json.getString("logo");
            app.installerColour = json.getString("colour");
            app.installerSecondaryColour = json.getString("secondaryColour");
            app.installerLaunchLogo = json.getString("launchLogo");

            if (!customColours) {
                if (app.installerColour != null)
                    app.primaryColour = new String(app.installerColour);
                if (app.installerSecondaryColour != null)
                    app.navColour = new String(app.installerSecondaryColour);
            }

            prefsEditor.putString("launchLogoUrl", installerLaunchLogo);
            prefsEditor.commit();
        } catch (Exception e) {
            // Installer fetch failures are ignored
        }
    }

    /**
     * Loads one page of community clips into clipCache. categoryIndex -1 means all categories;
     * load false returns early when clips are already cached. Requests go to the server of the
     * last loaded device, with that device's id as uid.
     */
    public void loadCommunityClips(String sort, int categoryIndex, boolean load) throws JSONException {
        String serverAddress = "";
        String streamId = "";

        for (CameraDevice c : devices) {
            if (c.loaded) {
                serverAddress = c.serverAddress;
                streamId = c.deviceId;
            }
        }

        int size = 0;
        String categoryId = "";


        ArrayList<CameraStream> clips = null;


        if (categoryIndex != -1) {
            categoryId = clipCache.getItemId(categoryIndex);
            if (categoryId != null) {
                clips = clipCache.query(categoryId, sort);
            }
        }
        else {

            clips = clipCache.query(null, sort);
        }

        String createdBefore = "";

        // No cached clips means a first page starting now; otherwise the page starts before the
        // startTime of the first cached clip under TIME_COMPARATOR, giving older results.
        if (clips == null) {

            createdBefore = Long.toString(System.currentTimeMillis());
        } else {
            if (!load) return;
           size=clips.size();

            if (size < 1) {
                createdBefore = Long.toString(System.currentTimeMillis());
            } else {
                Collections.sort(clips, CameraStream.TIME_COMPARATOR);
                CameraStream clip = null;
                if(clips.size()>=1) {
                    clip = clips.get(0);
                }
                if (clip != null) {
                    createdBefore = Long.toString(clip.startTime);
                } else {
                    createdBefore = Long.toString(System.currentTimeMillis());
                }
            }
        }


        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", streamId));
        params.add(new BasicNameValuePair("sort", sort));
        // Float.MAX_VALUE as the rank limit means no rank filter.
        params.add(new BasicNameValuePair("rankbelow", Float.toString(Float.MAX_VALUE)));
        params.add(new BasicNameValuePair("createdbefore", createdBefore));
        params.add(new BasicNameValuePair("limit", Integer.toString(60)));
        params.add(new BasicNameValuePair("token", authToken));
        if (categoryIndex != -1) {
            params.add(new BasicNameValuePair("categoryid", categoryId));

        }


        JSONObject obj = httpClient.getJson(serverAddress + "/communityclips", params);

        JSONArray results = obj.optJSONArray("result");
        if (results != null) {
            for (int i = 0; i < results.length(); ++i) {
                JSONObject json = results.optJSONObject(i);
                if (json != null) {
                    String id = json.optString("id");
                    String userId = json.optString("type");
                    String cameraId = json.optString("title");
                    String publicKey = json.optString("description");
                    String nonce = json.optString("category_id");
                    long timestamp = json.optLong("startt");
                    long offset = json.optLong("endt");
                    int threshold = json.optInt("shared");
                    int subscribers = json.optInt("ready");
                    int views = json.optInt("failed");
                    int likes = json.optInt("allowmanything");
                    int minute = json.optInt("created");
                    int day = json.optInt("finished");
                    int month = json.optInt("alert_id");
                    int year = json.optInt("views");
                    int finished = json.optInt("likes");
                    int favourited = json.optInt("user_favourite");

                    // Server fields are passed by position; the CameraStream constructor decides
                    // what each argument means.
                    CameraStream comClip = new CameraStream(id, timestamp, offset, userId, cameraId, publicKey, nonce, threshold, subscribers, views, likes, minute, day, month, year, finished, favourited,false);

                    // Group the clip in the cache under its key
                    ItemCache cache = clipCache;
                    // Clips are grouped only by their category id; a clip without one is built but
                    // not cached.
                    String cacheKey = comClip.categoryId;
                    if (cacheKey != null) {
                        if (cache.itemsByKey == null) {
                            cache.itemsByKey = new HashMap<>();
                        }
                        if (!cache.itemsByKey.containsKey(cacheKey)) {
                            ArrayList<CameraStream> keyedClips = new ArrayList<>();
                            cache.itemsByKey.put(cacheKey, keyedClips);
                        }
                        cache.itemsByKey.get(cacheKey).add(comClip);
                    }
                }
            }
        }
    }

    /** Retrieve device settings */
    public JSONObject getSettings(CameraDevice device) {
        JSONObject json2 = null;
        ArrayList<NameValuePair> frames = new ArrayList<NameValuePair>();
        frames.add(new BasicNameValuePair("uid", device.deviceId));
        frames.add(new BasicNameValuePair("token", authToken));

        if(httpClient != null) {
            try {
                String url = device.serverAddress + "/getsettings";
                json2 = httpClient.getJson(url, frames).getJSONObject("result");
            } catch (Exception e) {

            }
        }
        return json2;
    }


    /** Load viewer and camera settings for a device */
    public boolean loadDeviceSettings(CameraDevice device) {
        fetchSettingsString(device);

        JSONObject settings = getSettings(device);

        if (settings != null) {
            device.settingsJson = settings;

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", device.deviceId));
            params.add(new BasicNameValuePair("token", authToken));
            JSONObject resultJson = null;
            if (httpClient != null) {
                try {
                    authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                    Map<String, String> headers = new HashMap<String,String>();
                    headers.put("Authorization", "CamvistaToken " + authToken);
                    JSONObject json = httpClient.getJsonWithHeaders(
                            authenticatorUrl + "/viewer/" + device.getDeviceBaseId() + "/" + device.host + "/settings",
                            params,
                            headers);
                    resultJson = json.getJSONObject("result");
                } catch (Exception e) { }
            }

            if (resultJson != null) {
                try {
                    // getJSONObject throws rather than returning null, so a missing userSettings
                    // or userScheduleInfo is caught and the method moves on to camera settings.
                    JSONObject capabilities = resultJson.getJSONObject("userSettings");
                    JSONObject status = resultJson.getJSONObject("userScheduleInfo");
                    if (capabilities == null) {
                        return false;
                    }

                    device.capabilitiesJson = capabilities;
                    if (status != null) device.statusJson = status;

                    if (device.hidden) return true;
                } catch (Exception e) {
                }
            }


            params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", device.deviceId));
            params.add(new BasicNameValuePair("token", authToken));
            resultJson = null;
            if (httpClient != null) {
                try {

                    authenticatorUrl = prefs.getString("authenticator", "https://auth1.camvista.example");
                    Map<String, String> headers = new HashMap<String,String>();
                    headers.put("Authorization", "CamvistaToken " + authToken);
                    JSONObject json = httpClient.getJsonWithHeaders(
                            authenticatorUrl + "/camera/" + device.getDeviceBaseId() + "/" + device.host + "/settings",
                            params,
                            headers);
                    resultJson = json.getJSONObject("result");
                } catch (Exception e) { }
            }

            if (resultJson != null) {
                try {
                    // Here a missing cameraSettings or cameraScheduleInfo throws and makes the
                    // method return false.
                    JSONObject configSettings = resultJson.getJSONObject("cameraSettings");
                    JSONObject status = resultJson.getJSONObject("cameraScheduleInfo");
                    if (configSettings != null) {
                        device.configJson = configSettings;
                        if (status != null) device.ptzJson = status;
                    }
                    else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            else {
                return false;
            }

            return true;
        }
        return false;
    }

    public int getAccountCount() {
        return accountsByUid.size();
    }

    /**
     * Creates a session only for an unknown uid, so an existing account keeps its name and
     * devices.
     */
    public final void addAccount(String userId, String email) {
        if (!accountsByUid.containsKey(userId)) {
            SessionStore session = new SessionStore();
            session.userId = userId;
            session.userName = email;
            accountsByUid.put(userId, session);
        }
    }

    /**
     * Asks the authenticator whether starting this camera would exceed the plan. Returns false
     * when the plan has no limit (0), when fewer cameras are on than allowed, when at the limit
     * but this camera is already on, or on error; otherwise logs the prevention and returns true.
     */
    public boolean checkCameraLimit(String uid) {
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("token", authToken));

        String id = null;
        // The camera id is the part after the first dot: uid "12.3" gives "3".
        if (uid != null && uid.contains(".")) {
            id = uid.split("\\.")[1];
        }

        JSONArray camerasOn = null;
        try {
            final JSONObject json = httpClient.getJson(authenticatorUrl + "/camerason", params);
            JSONObject result = json.getJSONObject("result");

            int maxD = result.getInt("maxdevices");
            int numCameras = result.getInt("numcameras");
            camerasOn = result.getJSONArray("camerason");

            if (maxD == 0) {
                return false;
            }

            if (numCameras < maxD) {
                return false;
            }

            // Example: maxdevices 2, numcameras 2 and camera ids ["3", "5"] give false for uid
            // "12.3"; ids ["4", "5"] fall through and report two live devices.
            if (numCameras == maxD) {
                for (int i = 0; i < camerasOn.length(); ++i) {
                    JSONObject device = camerasOn.getJSONObject(i);
                    String s = device.getString("id");
                    if (s.equals(id)) return false;
                }
            }

        } catch (Exception e) {
             e.toString();
             return false;
        }

        if (camerasOn != null) {
            try {
                int count = 0;
                JSONObject device = null;
                for (int i = 0; i < camerasOn.length(); ++i) {
                    device = camerasOn.getJSONObject(i);

                    // Counts the other cameras that are on, excluding this one, for the
                    // stream_prevented event.
                    if (!device.getString("id").equals(id)) ++count;
                }
                MetadataUploader metadataUploader = MetadataUploader.instance;
                JSONObject eventData = metadataUploader.eventBuilder.newEvent("account");
                try {
                    JSONObject value = eventData.getJSONObject("value");
                    value.put("action", "stream_prevented");
                    value.put("live_devices", count);
                } catch (JSONException e) {
                    e.getMessage();
                }
                metadataUploader.queueEvent(eventData, false);
            } catch (Exception e) {
                e.toString();
            }
        }

        AnalyticsLogger.logEvent("present_offer", null);

        return true;
    }
}
