package hikvision.setup;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraSettingsManager;
import app.device.CameraDevice;
import app.device.control.EventRelay;
import app.device.control.EventDatabaseLoader;
import app.playback.callbacks.MultiTask;
import app.stream.MetadataUploader;
import app.ui.DrmFactory;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.io.IoUtils;
import app.http.HttpHeaders;
import g.StringConcat;
import app.login.LoginCallback;
import app.install.DvrInstallConfig;
import app.install.InstallSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a recorder install over the digest HTTP client, one request per step, with each response
 * handled by a callback that starts the next step; the progress values mark how far along the
 * install is.
 */
public class RecorderSetup extends InstallSession {

    public static final int DEFAULT_VALUE = 0;

    public final DigestHttpClient client;
    public final String firmwareFileName;
    public int retryCount;
    public int state;


    public interface SetupListener {
    }

    public RecorderSetup(DigestHttpClient digestHttpClient, CameraDevice cameraDevice) {
        super(cameraDevice);
        this.client = digestHttpClient;
        // The current time in milliseconds gives each session its own file name.
        this.firmwareFileName = "HIK_DVR_FIRMWARE" + System.currentTimeMillis() + ".file";
    }

    @Override
    public void startInstall() {
        Context context = PelvilorApplication.appContext;
        DrmFactory.applyStyle(context, R.string.starting_install, this, 0.2f);
        this.state = 32;
        DrmFactory.applyStyle(context, R.string.checking_status, this, 0.05f);
        this.client.sendWithBody("GET", "/SDK/activateStatus", null, null, new EventRelay(this, 9));
    }

    /**
     * A labelRes of 0 means the label was given as literal text, so the non-localized label is
     * used instead of a resource lookup.
     */
    public final String getAppLabel() {
        ApplicationInfo applicationInfo = PelvilorApplication.appContext.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        return labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : PelvilorApplication.appContext.getString(labelRes);
    }

    /**
     * A display name that is null, empty or the literal text "null" counts as no account key.
     */
    public final boolean hasAccountKey() {
        String displayName = this.device.displayName;
        return (displayName == null || displayName.isEmpty() || this.device.displayName.equals("null")) ? false : true;
    }

    /**
     * Both AccountManager counters are cleared first; the input proxy status request is sent only
     * if both are still zero once the channel request call has returned.
     */
    public void fetchChannels(InstallSession.SetupStep setupStep) {
        AccountManager accountManager = AccountManager.instance;
        accountManager.pendingCount = 0;
        accountManager.retryCount = 0;
        this.client.sendWithBody("GET", "/ISAPI/System/Video/inputs/channels", null, null, new MultiTask(this, setupStep, 4));
        if (accountManager.pendingCount == 0 && accountManager.retryCount == 0) {
            this.client.sendWithBody("GET", "/ISAPI/ContentMgmt/InputProxy/channels/status", null, null, new EventDatabaseLoader(this, setupStep, 8));
        }
    }

    public final void restartRecorder() {
        setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.restarting_recorder));
        setProgress(0.4f);
        HashMap<String, String> headers = new HashMap<>();
        // The reboot PUT carries no body, so the zero length is set explicitly.
        headers.put("Content-Length", "0");
        this.client.sendWithBody("PUT", "/ISAPI/System/reboot", headers, null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                int defaultValue = RecorderSetup.DEFAULT_VALUE;
                if (RecorderSetup.this.isOkResponse(response)) {
                    // Stored in seconds since the epoch, not milliseconds.
                    RecorderSetup.this.device.updatedTime = System.currentTimeMillis() / 1000;
                    try {
                        // Gives the recorder 30 seconds to go down and come back before activation
                        // is polled; this blocks the thread running the callback.
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                    }
                    RecorderSetup.checkActivation(RecorderSetup.this);
                    return;
                }
                RecorderSetup.this.reportError(response);
            }
        });
    }

    /**
     * Two steps: a manual time is set now, then ManualTimeCallback switches the recorder to NTP.
     */
    public final void syncTime() {
        setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.setting_time));
        setProgress(0.225f);
        // The pattern gives local wall-clock time with no offset; the zone goes in its own
        // element.
        final String currentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
        final String timeZoneString = IoUtils.getTimeZoneString();
        String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time><timeMode>manual</timeMode><localTime>" + currentTime + "</localTime><timeZone>" + timeZoneString + "</timeZone></Time>";
        HashMap<String, String> headers = new HashMap<>();
        HttpHeaders.putBodyHeaders(request, headers, "Content-Length", "Content-Type", "application/xml");
        this.client.sendWithBody("PUT", "/ISAPI/System/time", headers, request, new ManualTimeCallback(currentTime, timeZoneString, request));
    }

    // Handles the manual time response, then switches the recorder to NTP
    class ManualTimeCallback implements ResponseHandler {
        final String sentTime;
        final String sentTimeZone;
        final String sentRequest;

        ManualTimeCallback(String currentTime, String timeZoneString, String request) {
            sentTime = currentTime;
            sentTimeZone = timeZoneString;
            sentRequest = request;
        }

        @Override
        public void onResponse(final String response) {
            int defaultValue = RecorderSetup.DEFAULT_VALUE;
            if (!RecorderSetup.this.isOkResponse(response)) {
                final String error = String.format("[IPC][%s] setTime /ISAPI/System/time failed. currentTime: %s, timeZoneString: %s", Integer.valueOf(RecorderSetup.this.sessionId), sentTime, sentTimeZone);
                JSONObject report = new JSONObject();
                try {
                    report.put("error", error);
                    report.put("request", sentRequest);
                    report.put("response", response);
                } catch (JSONException e) {
                }
                MetadataUploader metadataUploader = MetadataUploader.instance;
                metadataUploader.queueEvent(metadataUploader.eventBuilder.settingsEvent("recorder_setup_error", report), true);
            }
            RecorderSetup.this.setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.enabling_ntp));
            RecorderSetup.this.setProgress(0.25f);
            // This time is not in the NTP request body; it is passed on only for the error report.
            String currentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
            String timeZoneString = IoUtils.getTimeZoneString();
            String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time><timeMode>NTP</timeMode><timeZone>" + timeZoneString + "</timeZone></Time>";
            HashMap<String, String> headers = new HashMap<String, String>();
            HttpHeaders.putBodyHeaders(request, headers, "Content-Length", "Content-Type", "application/xml");
            RecorderSetup.this.client.sendWithBody("PUT", "/ISAPI/System/time", headers, request, new TimeSetupCallback(RecorderSetup.this, currentTime, timeZoneString, request));
        }
    }

    /**
     * Polls the bootstrap status for this MAC and acts on its health_check; each retry sleeps and
     * then calls this method again on the same thread.
     */
    public final void verifyInstall() {
        DrmFactory.applyStyle(PelvilorApplication.appContext, R.string.verifying_install, this, 0.9f);
        String url = String.format("https://launch1.vendor.example/deviceBootstrap/%s/status", this.device.macAddress);
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("model", this.device.model2));
        params.add(new BasicNameValuePair("long_serial", this.device.longSerial));
        ApiClient.Response response = ApiClient.executeRequest(url, params, "GET", null, null);
        boolean checked = false;
        boolean tested = false;

        if (AppUtils.isHttpSuccess(response.statusCode)) {
            String.format("Response: %s, %s", Integer.valueOf(response.statusCode), response.body);

            try {
                JSONObject result = new JSONObject(response.body);

                if (result.has("health_check")) {
                    JSONObject healthCheck = result.getJSONObject("health_check");
                    checked = true;
                    tested = healthCheck.optBoolean("tested");
                    boolean configured = healthCheck.optBoolean("configured");
                    boolean authorised = healthCheck.optBoolean("authorised");
                    boolean reachable = healthCheck.optBoolean("reachable");
                    // Submit the health to the server
                    MetadataUploader metadataUploader = MetadataUploader.instance;
                    metadataUploader.queueEvent(metadataUploader.eventBuilder.settingsEvent("recorder_health_check", healthCheck), true);

                    // Only tested results and missing results add to retryCount; an untested
                    // health_check retries without counting.
                    if (tested) {
                        this.retryCount++;
                        if (configured && authorised) {
                            if (reachable) {
                                setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.configuring_user_account));
                                setProgress(0.9f);
                                this.client.sendWithBody("GET", "/ISAPI/Security/users", null, null, new CleanupUsersCallback(this));
                            } else {
                                int attempts = this.retryCount;
                                // Starting from 0, the sixth counted attempt is the one that gives
                                // up, after five 6-second waits.
                                if (attempts > 5) {
                                    // Any %@ placeholders in the resource are turned into %s so
                                    // String.format can fill in the app label and device name.
                                    finishWithMessage(String.format(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.finished_installing_cannot_connect).replaceAll("%@", "%s"), getAppLabel(), this.device.name));
                                } else {
                                    try {
                                        Thread.sleep(6000L);
                                    } catch (InterruptedException e) {
                                    }
                                    verifyInstall();
                                }
                            }

                        } else {
                            int attempts = this.retryCount;
                            if (attempts > 5) {
                                finishWithMessage(String.format(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.not_configured_properly), this.device.name));
                            } else {
                                try {
                                    Thread.sleep(6000L);
                                } catch (InterruptedException e) {
                                }
                                verifyInstall();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.toString();
            }
        }

        // checked stays false when the request fails, the body isn't JSON, or the body has no
        // health_check.
        if (!checked) {
            int attempts = ++this.retryCount;
            if (attempts > 5) {
                String label = getAppLabel();
                finishWithMessage(String.format(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.finished_installing_cannot_connect).replaceAll("%@", "%s"), label, this.device.name));
                return;
            }
            try {
                Thread.sleep(6000L);
            } catch (InterruptedException e) {
            }
            verifyInstall();
        } else if (!tested) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            verifyInstall();
        }
    }

    /**
     * Matches the raw response text, so "200 OK" anywhere in it passes; null or empty fails.
     */
    public final boolean isOkResponse(String response) {
        return response != null && !response.isEmpty() && response.contains("200 OK");
    }

    // Compares dotted versions; anything after a space in the minimum version is ignored
    public final boolean isVersionAtLeast(String version, String minVersion) {
        String[] minParts;
        int minMajor;
        int minMinor;
        int minPatch;
        if (minVersion != null) {
            // For example, "5.4.0 build 170" is compared as 5.4.0.
            String[] words = minVersion.split(" ");
            if (words.length > 0) {
                minVersion = words[0];
            }
        }
        if (minVersion == null || (minParts = minVersion.split("\\.")) == null || minParts.length <= 0) {
            minMajor = 0;
            minMinor = 0;
            minPatch = 0;
        } else {
            minMajor = Integer.parseInt(minParts[0]);
            minMinor = minParts.length > 1 ? Integer.parseInt(minParts[1]) : 0;
            minPatch = minParts.length > 2 ? Integer.parseInt(minParts[2]) : 0;
        }
        // version must be non-null and every part numeric, or split or parseInt throws; missing
        // parts count as 0.
        String[] parts = version.split("\\.");
        int length = parts.length;
        int major = (parts == null || length <= 0) ? 0 : Integer.parseInt(parts[0]);
        int minor = length > 1 ? Integer.parseInt(parts[1]) : 0;
        int patch = length > 2 ? Integer.parseInt(parts[2]) : 0;
        if (major < minMajor) {
            return false;
        }
        // A higher major wins outright, and a higher minor wins when the majors match. Examples:
        // 2.4.0 against 2.3.5 is true, 2.3.0 against 2.3.1 is false, 3 against 2.9.9 is true.
        return (minor >= minMinor || major > minMajor) && (patch >= minPatch || minor > minMinor || major > minMajor);
    }


    @Override 
    public String buildDeviceId(JSONObject deviceInfo) {
        // Only digits are kept, then the last three are used: serial "AB12C345" gives digits
        // "12345" and the id "HIKVISION 345". With fewer than three digits, charAt throws.
        String digits = deviceInfo.optString("serial").replaceAll("[^\\d]", "");
        return "HIKVISION " + digits.charAt(digits.length() - 3) + digits.charAt(digits.length() - 2) + digits.charAt(digits.length() - 1);
    }

    public static void reportAdminAccess(RecorderSetup recorderSetup, LoginCallback loginCallback, String response) {
        // A null or empty response reports every flag false and no info.
        if (response == null || response.isEmpty()) {
            loginCallback.onLoginResult(false, false, false, null);
            return;
        }
        // The first flag is always false; the second is false only for a 401, and the third is
        // false only when both subStatusCode and notActivated appear.
        loginCallback.onLoginResult(false, !response.contains("401 Unauthorized"), !response.contains("subStatusCode") || !response.contains("notActivated"), null);
    }

    public static void checkCapabilities(RecorderSetup recorderSetup) {
        DrmFactory.applyStyle(PelvilorApplication.appContext, R.string.checking_capabilities, recorderSetup, 0.5f);
        recorderSetup.client.sendWithBody("GET", "/ISAPI/Security/adminAccesses", null, null, new UserAccountCallback(recorderSetup));
    }

    @Override
    public void configureRecorder() {
        // The first camera supplies the ids for the bootstrap path
        CameraDevice cameraDevice = null;
        JSONArray devices;

        // Fewer cameras than channel ids means account information still has to be fetched before
        // configuring.
        if (this.cameras.size() < this.channelIds.size()) {
            setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.fetching_account_information));
            this.config.fetchAccountInfo();
        } else { 
            setStatus(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.configuring_app));
            setProgress(0.85f);
            devices = new JSONArray();

            for (String key : this.cameras.keySet()) {
                CameraDevice camera = this.cameras.get(key);
                // deviceId must contain a dot; the part before it is the uid and the part after it
                // is the device id. Any further parts are ignored.
                String[] split = camera.deviceId.split("\\.");
                String uid = split[0];
                String deviceIdPart = split[1];
                if (cameraDevice == null) {
                    cameraDevice = camera;
                }
                if (camera.group == null) {
                    // JSONObject.put drops a key whose value is null, so the empty string keeps
                    // apikey in every entry.
                    camera.group = "";
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "hikvision-dvr");
                    jsonObject.put("host", "127.0.0.1");
                    jsonObject.put("channel", camera.channel);
                    jsonObject.put("uid", uid);
                    jsonObject.put("deviceid", deviceIdPart);
                    jsonObject.put("apihost", camera.brand);
                    jsonObject.put("apikey", camera.group);
                    jsonObject.put("user", this.device.defaultDomain);
                    jsonObject.put("pass", this.device.shadowKey);
                    // Ports go in as strings.
                    jsonObject.put("httpport", Integer.toString(this.device.httpPort));
                    jsonObject.put("rtspport", Integer.toString(this.device.rtspPort));
                } catch (JSONException e) {
                    e.toString();
                }
                devices.put(jsonObject);
            }
            if (devices.length() < 1) {
                finishWithMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.please_connect_cameras));
            } else {
                JSONArray sortedDevices;
                JSONObject payload = new JSONObject();
                try {
                    payload.put("version", "2.0");
                    sortedDevices = new JSONArray();
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < devices.length(); i++) {
                        list.add(devices.getJSONObject(i));
                    }
                    // Entries are sent in DeviceOrderComparator order, not in the iteration order
                    // of cameras.
                    Collections.sort(list, new DeviceOrderComparator(this));
                    for (int i2 = 0; i2 < devices.length(); i2++) {
                        sortedDevices.put(list.get(i2));
                    }
                    payload.put("devices", sortedDevices);
                } catch (JSONException e2) {
                    e2.toString();
                }

                // org.json may write "/" as "\/"; this puts plain slashes back before the payload
                // is sent.
                String payloadString = payload
                        .toString()
                        .replaceAll("\\\\/", "/");
                // The path uses the first camera's uid and device id plus the recorder MAC.
                String path = String.format("/deviceBootstrap/%s/%s/%s", cameraDevice.deviceId.split("\\.")[0], cameraDevice.deviceId.split("\\.")[1], this.device.macAddress);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "text/plain");
                headers.put("Authorization", "PelvilorToken " + AccountManager.instance.authToken);
                HashMap<String, String> form = new HashMap<>();
                form.put("model", this.device.model2);
                form.put("long_serial", this.device.longSerial);
                form.put("payload", payloadString);
                int statusCode = ApiClient.postMultipart("https://launch1.vendor.example", path, null, null, null, headers, form, null).statusCode;
                // A 200 waits 70 seconds before verification. A 429 waits 30 seconds, then
                // rebuilds and resends the whole payload. Any other status ends with an error
                // carrying the payload.
                if (statusCode == 200) {
                    try {
                        Thread.sleep(70000L);
                    } catch (InterruptedException e) {
                    }
                    verifyInstall();
                } else if (statusCode == 429) {
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                    }
                    configureRecorder();
                } else {
                    reportError("Unable to configure params: " + payloadString);
                }
            }
        }
    }

    public static void checkActivation(RecorderSetup recorderSetup) {
        DrmFactory.applyStyle(PelvilorApplication.appContext, R.string.waiting_for_recorder_restart, recorderSetup, 0.45f);
        recorderSetup.client.sendWithBody("GET", "/SDK/activateStatus", null, null, new ActivationCallback(recorderSetup));
    }

    /**
     * Grants every channel in channelIds the same video and PTZ permissions, both locally and
     * remotely; userId fills both id and userID.
     */
    public static void createUser(RecorderSetup recorderSetup, int userId) {
        recorderSetup.setProgress(0.65f);
        String videoPermissions = "";
        String ptzPermissions = videoPermissions;
        // With channels 1 and 2, each list gets two entries, one per channel.
        for (String channelId : recorderSetup.channelIds) {
            videoPermissions = StringConcat.concat(videoPermissions, String.format("<videoChannelPermission><id>%s</id><playBack>true</playBack><record>true</record><backup>true</backup><preview>true</preview></videoChannelPermission>", channelId));
            ptzPermissions = StringConcat.concat(ptzPermissions, String.format("<ptzChannelPermission><id>%s</id><ptzControl>true</ptzControl></ptzChannelPermission>", channelId));
        }
        String ptzPermissionList = ptzPermissions;
        String body = String.format("<UserPermission xmlns=\"http://www.hikvision.com/ver20/XMLSchema\" version=\"1.0\"><id>%s</id><userID>%s</userID><userType>operator</userType><localPermission xmlns=\"http://www.hikvision.com/ver20/XMLSchema\" version=\"1.0\"><backup>true</backup><record>true</record><playBack>true</playBack><videoChannelPermissionList>%s</videoChannelPermissionList><ptzControl>true</ptzControl><ptzChannelPermissionList>%s</ptzChannelPermissionList><logOrStateCheck>true</logOrStateCheck><parameterConfig>true</parameterConfig><restartOrShutdown>true</restartOrShutdown><upgrade>true</upgrade><manageChannel>true</manageChannel></localPermission><remotePermission xmlns=\"http://www.hikvision.com/ver20/XMLSchema\" version=\"1.0\"><record>true</record><playBack>true</playBack><preview>true</preview><videoChannelPermissionList>%s</videoChannelPermissionList><ptzControl>true</ptzControl><ptzChannelPermissionList>%s</ptzChannelPermissionList><logOrStateCheck>true</logOrStateCheck><parameterConfig>true</parameterConfig><restartOrShutdown>true</restartOrShutdown><upgrade>true</upgrade><voiceTalk>true</voiceTalk><transParentChannel>true</transParentChannel><contorlLocalOut>true</contorlLocalOut><manageChannel>true</manageChannel><alarmOutOrUpload>true</alarmOutOrUpload></remotePermission></UserPermission>", Integer.valueOf(userId), Integer.valueOf(userId), videoPermissions, ptzPermissionList, videoPermissions, ptzPermissionList);
        HashMap<String, String> headers = new HashMap<>();
        HttpHeaders.putBodyHeaders(body, headers, "Content-Length", "Content-Type", "application/xml");
        recorderSetup.client.sendWithBody("PUT", "/ISAPI/Security/UserPermission/" + userId, headers, body, new SubStatusCallback(recorderSetup));
    }

    /**
     * DeleteUserCallback receives the same userId.
     */
    public static void deleteUser(RecorderSetup recorderSetup, int userId) {
        recorderSetup.client.sendWithBody("DELETE", "/ISAPI/Security/users/" + userId, null, null, new DeleteUserCallback(recorderSetup, userId));
    }

    /**
     * Every camera's userId must parse as an int; duplicates are kept.
     */
    public static JSONArray getUserIds(RecorderSetup recorderSetup) {
        ArrayList list = new ArrayList();
        for (String key : recorderSetup.cameras.keySet()) {
            list.add(Integer.valueOf(Integer.parseInt(recorderSetup.cameras.get(key).sessionId)));
        }
        return new JSONArray(list);
    }

    /**
     * Blocks the calling thread until the settings load or 60 seconds pass.
     */
    @Override
    public void waitForDevice(CameraDevice camera) {
        DeviceSettingsInitializer initializer = new DeviceSettingsInitializer(camera, null);
        // Starts with no permits, so tryAcquire waits for the release in onSettingsResult, which
        // fires whatever the result is.
        final Semaphore done = new Semaphore(0);

        initializer.listener = new CameraSettingsManager.SettingsListener() {
            @Override
            public void onSettingsResult(boolean result) {
                done.release();
            }

            @Override
            public void onSettingsReady() {
            }
        };
        initializer.loadSettings(true);
        // Wait up to a minute for the settings to load
        try {
            done.tryAcquire(60L, TimeUnit.SECONDS);
        } catch (InterruptedException e) { }
        // A timeout or interruption is not checked; defaults and LastSetBy are saved either way.
        initializer.saveDefaults();
        initializer.sendSettings(new String[]{"LastSetBy"});
    }
}
