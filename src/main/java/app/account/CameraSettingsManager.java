/*
 * Keeps one camera's settings in a per-device SharedPreferences file in step with the cloud copy,
 * doing the network work in AsyncTask subclasses. SettingsLoadTask fetches the device settings,
 * with extra config calls for legacy IP cams, writes them into prefs through applySettings and
 * then checks the firmware version. SettingsSendTask compares cloud and local timestamps, lays the
 * user's changed keys over the stored settings, queues change events and uploads the whole set as
 * a settings_data metadata entry. LiveCommandTask sends a live command either inside that metadata
 * or as a task command, depending on firmware version. The tasks share the manager's prefs,
 * prefsEditor, dialog and listener fields, report through SettingsListener, and compare timestamps
 * kept as strings in seconds.
 */
package app.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.motion.MotionGridSettings;
import app.service.ServiceLocator;
import app.stream.MetadataUploader;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One manager serves one camera: the prefs file is chosen once in the constructor from that
 * camera's id, so assigning a different camera later leaves prefs and prefsEditor on the first
 * camera's file.
 */
public class CameraSettingsManager {
    public CameraDevice camera;
    public SharedPreferences prefs;
    /**
     * A single editor made in the constructor; saveTimestamp writes through it, while
     * applySettings and the load task open their own editors, and all of them commit
     * synchronously.
     */
    public final SharedPreferences.Editor prefsEditor;
    /**
     * May be null; every call site checks first. onSettingsReady fires from applySettings on
     * whatever thread runs it, which inside the tasks is the background thread.
     */
    public SettingsListener listener;
    public final Activity activity;
    public Object lock = new Object();
    /**
     * True from SettingsSendTask.onPreExecute until its onPostExecute, both on the main thread.
     */
    public boolean syncing = false;
    public boolean pending = false;
    /**
     * The last dialog shown by showDialog or the camera-limit popup; each new one replaces the
     * reference, so dismissDialog can close only the latest.
     */
    public DialogFragment dialog;
    public Map<String, ?> extras;
    /** Set by the camera screen: the phone has more than one camera, so it can switch to the front one. */
    public boolean hasMultipleCameras;

    public static final int defaultCode = 0;

    /**
     * onSettingsReady follows every applySettings call, possibly several times per run;
     * onSettingsResult comes once from a task's onPostExecute, except when the load stops on an
     * outdated firmware version.
     */
    public interface SettingsListener {
        void onSettingsReady();
        void onSettingsResult(boolean failed);
    }

    // Constructors

    public CameraSettingsManager(CameraDevice cameraDevice, Activity act) {
        activity = act;
        camera = cameraDevice;
        prefs =  prefsFor(cameraDevice);
        prefsEditor = prefs.edit();
        // Checked after the fields are set; a null locator instance makes the constructor throw
        // NullPointerException.
        Objects.requireNonNull(ServiceLocator.getInstance());
    }

    public CameraSettingsManager(CameraDevice cameraDevice, Activity act, SettingsListener settingsListener) {
        this(cameraDevice, act);
        listener = settingsListener;
    }

    // Static

    public static SharedPreferences prefsFor(CameraDevice cam) {
        // The phone acting as its own camera is matched by its uid and uses the remote file; any
        // other id, including null, which equals never matches, uses the per-camera file.
        if (AppUtils.getPhoneUid().equals(cam.deviceId)) {
            return remotePrefs();
        } else {
            // A null id is replaced by an empty string so a file name can still be built.
            return cameraPrefs(cam.deviceId == null ? "" : cam.deviceId);
        }
    }

    public static SharedPreferences remotePrefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file name is the phone uid followed by a fixed
        // suffix.
        return PelvilorApplication.appContext.getSharedPreferences(AppUtils.getPhoneUid() + "-PelvilorRemotePreferences", 0);
    }

    public static SharedPreferences multiProcessPrefs() {
        // Mode 4 is Context.MODE_MULTI_PROCESS; the name holds no device id, so every camera
        // shares this file.
        return PelvilorApplication.appContext.getSharedPreferences("PelvilorMultiProcess", 4);
    }

    public static SharedPreferences cameraPrefs(String cameraUid) {
        // Keyed by camera uid, so each camera gets its own private settings file.
        return PelvilorApplication.appContext.getSharedPreferences(cameraUid + "-PelvilorViewerPreferences", 0);
    }

    // Main logic

    // Get camera settings on a background thread.
    public void loadSettings(boolean shouldShow) {
        // Each call builds a new task, because an AsyncTask instance runs only once; execute()
        // queues it on AsyncTask's default serial executor.
        SettingsLoadTask loadTask = new SettingsLoadTask(shouldShow);
        loadTask.execute();
    }

    public class SettingsLoadTask extends AsyncTask<String, String, String> {
        /**
         * Starts true and is overwritten in doInBackground; the listener receives it, true meaning
         * the load did not succeed.
         */
        public boolean failed = true;
        public boolean showProgress;

        private SettingsLoadTask(boolean shouldShow) {
            showProgress = shouldShow;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (showProgress) {
                // Shown with empty title and message; onPostExecute closes it through
                // dismissDialog.
                showDialog("", "", 3);
            }
        }

        @Override
        public String doInBackground(String... args) {
            try {
                AccountManager session = AccountManager.instance;
                boolean isLegacyIpcam;

                // Fetch settings from any cameras (or the phone).
                failed = ! session.loadDeviceSettings(camera);
                // Everything below reads camera.settingsJson or device config, so it runs only
                // when loadDeviceSettings reported success.
                if (!failed) {
                    // Extra requests for old IP cams
                    if (camera.isLegacyIpcam()) {
                        // NVR mode state
                        ApiClient.Response response = fetchConfig("nvrmode", session.authToken);
                        // True here means the nvrmode call gave no usable answer: fetchConfig
                        // returned null (device id without a dot) or a non-success status.
                        isLegacyIpcam = !(response != null && AppUtils.isHttpSuccess(response.statusCode));
                        if (!isLegacyIpcam) {
                            JSONObject json = new JSONObject(response.body);
                            // optJSONObject gives null when result is missing, the next line then
                            // throws, and the outer catch turns that into failed = true.
                            JSONObject result = json.optJSONObject("result");
                            // optInt yields 0 when nvrmode is absent or not a number.
                            int nvrMode = result.optInt("nvrmode");

                            // Update the Camera object, and cache it to the Shared Preferences.
                            camera.setNvrMode(nvrMode);
                            // commit blocks until the write is done; this runs on the background
                            // thread.
                            prefs.edit().putInt("NVRMode", nvrMode).commit();
                        }

                        // Recording on motion state and mainstream live setting
                        String endpoint_2 = String.format("%s/camera/%s/%s/config%s", session.authenticatorUrl, camera.getDeviceBaseId(), camera.host, "");
                        String token = session.authToken;
                        Map<String, String> requestHeadersMap = new HashMap<>();
                        requestHeadersMap.put("Authorization", "PelvilorToken " + token);

                        // Builds GET authenticatorUrl/camera/<base id>/<host>/config and waits for
                        // the first response on this worker thread; unlike fetchConfig it sends no
                        // api-version header.
                        ApiClient.Response response_2 = new ApiClient.Request("GET", endpoint_2, null, null, requestHeadersMap).toFuture().blockingFirst();
                        // Both values come from one response, but each read has its own try, so a
                        // missing RecordOnMotionEnabled does not stop mainstream_live from being
                        // stored, and the reverse; a failed read leaves the stored value as it
                        // was.
                        if (AppUtils.isHttpSuccess(response_2.statusCode)) {
                            try {
                                JSONObject json_2 = new JSONObject(response_2.body);
                                JSONObject result_2 = json_2.getJSONObject("result");
                                JSONObject settings_2 = result_2.getJSONObject("settings");
                                // Read from result.settings.
                                Boolean isEnabled = settings_2.getBoolean("RecordOnMotionEnabled");
                                prefs.edit().putBoolean("RecordOnMotionEnabled", isEnabled).commit();
                            } catch(Exception e) {
                            }

                            try {
                                JSONObject json_3 = new JSONObject(response_2.body);
                                JSONObject result_3 = json_3.getJSONObject("result");
                                // Read from result directly, one level above
                                // RecordOnMotionEnabled, and stored under the LiveVideoQuality
                                // key.
                                Boolean isMainstreamEnabled = result_3.getBoolean("mainstream_live");
                                prefs.edit().putBoolean("LiveVideoQuality", isMainstreamEnabled).commit();
                            } catch(Exception e) {
                            }
                        }
                    }

                    // Parse it
                    if (!failed && camera.settingsJson != null) {
                        // applySettings also fires onSettingsReady, here on the background thread
                        // and before onPostExecute.
                        applySettings(camera.settingsJson);
                    }
                }
            } catch (Exception e) {
                // Any exception above, from the network or from JSON parsing, reports the load as
                // failed.
                failed = true;
            }

            // The outcome travels in failed, not in the return value.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Closed first whether or not a progress dialog was shown; dismissDialog ignores one
            // that is not visible.
            dismissDialog();
            // Version gating applies only when the load succeeded and the settings carry
            // VersionNumber; legacy IP cams skip it.
            if (!failed && camera.settingsJson.has("VersionNumber")) {
                try {
                    if (!camera.isLegacyIpcam()) {
                        // An empty version string counts as too old.
                        if (camera.settingsJson.getString("VersionNumber").isEmpty()) {
                            failed = true;
                            AnalyticsLogger.logPopup("settings_rmt_ctrl_unavailable_p");
                            showDialog("", AppUtils.getLocalizedString(activity, R.string.device_needs_updating_latest), 4);
                            // Returning here skips the listener call below, so for an outdated
                            // device the dialog is the only outcome and onSettingsResult is not
                            // delivered.
                            return;
                        }
                        // The version string is split on dots, e.g. "3.2.9" into ["3", "2", "9"],
                        // and handed to isVersionAtLeast with 3, 3, 1; a false result ends the run
                        // here.
                        if (!AppUtils.isVersionAtLeast(3, 3, 1, camera.settingsJson.getString("VersionNumber").split("\\."))) {
                            failed = true;
                            AnalyticsLogger.logPopup("settings_rmt_ctrl_unavailable_p");
                            showDialog("", AppUtils.getLocalizedString(activity, R.string.device_needs_updating_latest), 4);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Reached on success, on a failed load, and when the version check threw.
            if (listener != null) {
                listener.onSettingsResult(failed);
            }
        }
    }

    // Send camera settings after a user update on a background thread.
    public void sendSettings(String[] listToSync) {
        JSONObject changedSettings = null;
        if (listToSync != null) {
            // Called for its side effect: it stamps the local timestamp with the current time in
            // seconds, marking these prefs as newer than an earlier cloud copy; the returned
            // object is dropped.
            getSettings(true);
            changedSettings = new JSONObject();

            // Values are read back from prefs, so the user's edits must already be saved there.
            // Motion grid keys go through MotionGridSettings, back grid with false and front with
            // true.
            for(int i = 0; i < listToSync.length; i++) {
                try {
                    if(listToSync[i].equals("motionGridBack"))
                        changedSettings.put(listToSync[i], MotionGridSettings.getMotionGrid(false, prefs));
                    else if(listToSync[i].equals("motionGridFront"))
                        changedSettings.put(listToSync[i], MotionGridSettings.getMotionGrid(true, prefs));
                    else
                        changedSettings.put(listToSync[i], AppUtils.getPreferenceValue(listToSync[i], prefs));
                } catch (JSONException e) {
                }
            }
        }
        // With listToSync null, changes is null: the send can still upload the stored settings,
        // but queues no change events and triggers no analytics refresh.
        SettingsSendTask loadTask = new SettingsSendTask(changedSettings);
        loadTask.execute();
    }

    public class SettingsSendTask extends AsyncTask<String, String, String> {
        public final CameraSettingsManager settingsManager = CameraSettingsManager.this;
        public JSONObject changes;
        /**
         * Cloud copy fetched in doInBackground; stays null when the camera-limit check returned
         * true.
         */
        public JSONObject currentSettings = null;
        /**
         * Built by applyChanges or, if that left it null, by collectChangedSettings;
         * uploadSettings sends it and keeps it on the camera.
         */
        public JSONObject newSettings = null;
        public JSONObject response;
        public boolean success = true;

        public SettingsSendTask(JSONObject changedValues) {
            changes = changedValues;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before doInBackground, so syncing is already true when the
            // work starts.
            syncing = true;
        }

        @Override
        public String doInBackground(String... args) {
            AccountManager session = AccountManager.instance;
            // refreshing is consumed here: it is cleared before the limit check, so only the first
            // send after it is set takes this branch.
            if (session.refreshing) {
                session.refreshing = false;
                // A true result shows the camera-limit popup and also skips the whole upload
                // below, only re-applying cached settings.
                success = session.checkCameraLimit(camera.deviceId);
                if (success) {
                    AnalyticsLogger.logPopup("settings_camera_limit_reached_p");
                    String title = AppUtils.getLocalizedString(activity, R.string.camera_limit_reached);
                    String message = AppUtils.getLocalizedString(activity, R.string.add_camera_buy_subscription);
                    UpgradeDialogListener dialogListener = new UpgradeDialogListener(this);
                    try {
                        // The popup gets a callback listener wrapping this send; any error while
                        // building or showing it is swallowed.
                        PopupDialogFragment limitDialog = PopupDialogFragment.createWithCallback(title, message, 1, dialogListener);
                        dialog = limitDialog;
                        limitDialog.show(activity.getFragmentManager(), "dialog");
                    } catch (Exception e) {}
                }
            } else {
                // Without a pending refresh the send goes straight to the upload path.
                success = false;
            }
            if (!success) {
                // A null cloud copy falls back to the cached settings below.
                currentSettings = session.getSettings(camera);
            }

            // The upload steps run only when the limit check did not stop them and a cloud copy
            // exists.
            if (success || currentSettings == null) {
                applyCachedSettings();
            } else {
                try {
                    // false means the device has not yet caught up with a recent cloud change; the
                    // send stops without uploading.
                    if (!checkTimestamps()) {
                        applyCachedSettings();
                        return null;
                    }
                } catch(Exception e) {
                    // Failure to check timestamps does not stop the settings refresh.
                    applyCachedSettings();
                }
                // Order matters: applyChanges may set newSettings, collectChangedSettings fills it
                // only if still null, and uploadSettings sends it. Any failure among these
                // restores the cached settings and ends the send.
                try {
                    applyChanges();
                } catch(Exception e) {
                    applyCachedSettings();
                    return null;
                }
                try {
                    collectChangedSettings();
                } catch(Exception e) {
                    applyCachedSettings();
                    return null;
                }
                try {
                    uploadSettings();
                } catch (Exception e) {
                    applyCachedSettings();
                    return null;
                }
                try {
                    // The analytics refresh is best effort; its failure still leaves the upload
                    // done.
                    triggerAnalytics();
                } catch(Exception e) {
                }
            }
            return null;
        }

        public final boolean checkTimestamps() throws JSONException {
            // Legacy IP cams and loaded devices skip the comparison.
            if (camera.isLegacyIpcam()) {
                return true;
            } else if (!camera.loaded) {
                // Both stamps are strings in seconds; getString throws if either is missing, and
                // the caller then re-applies cached settings but carries on.
                double webTimestamp = Double.parseDouble(currentSettings.getString("timestamp"));
                double deviceTimestamp = Double.parseDouble(currentSettings.getString("timestampDevice"));
                if (webTimestamp != deviceTimestamp) {
                    // Equal stamps mean the device has applied the last cloud change. Otherwise
                    // the change gets 60 seconds: with web stamp 100.0, at now 150.0 the gap is 50
                    // and the user is asked to wait; at 170.0 the gap is 70 and the send goes
                    // ahead.
                    if ((((double) System.currentTimeMillis()) / 1000.0d) - webTimestamp > 60.0d) {
                        return true;
                    }
                    AnalyticsLogger.logPopup("settings_updating_wait_p");
                    showDialog("", AppUtils.getLocalizedString(activity, R.string.device_not_responding_check), 4);
                    // The cloud copy is written locally, and success = true reports the send as
                    // stopped to the listener.
                    applySettings(currentSettings);
                    success = true;
                    return false;
                }
            }
            return true;
        }

        public final void applyChanges() throws JSONException {
            // A missing cloud timestamp counts as 0, which never beats the local default of 2, so
            // such settings are not merged here.
            double newTimeStamp = currentSettings.has("timestamp") ? Double.parseDouble(currentSettings.getString("timestamp")) : 0;
            // Only a cloud copy newer than the local stamp is merged: with local 100.0, cloud
            // 105.0 takes this branch, while cloud 95.0 leaves newSettings null for
            // collectChangedSettings.
            if(newTimeStamp > getTimestamp()) {
                // This overwrites prefs with the cloud values, the user's edits included; those
                // survive only in changes, which are laid back on top below.
                applySettings(currentSettings);
                if (changes != null) {
                    // Begin with raw current settings.
                    newSettings = getSettings(true);
                    // getSettings(true) just re-stamped the local timestamp with now, so the
                    // merged copy is newer than the cloud one.
                    JSONArray keys = changes.names();
                    if (keys != null) {
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.getString(i);
                            // recordingCommandStart and recordingCommandEnd are not keys of their
                            // own: they set s and e inside the recordingCommand object, and are
                            // dropped when that object is absent.
                            if ("recordingCommandStart".equals(key)) {
                                // Handle recording command start time.
                                if (newSettings.has("recordingCommand")) {
                                    newSettings.getJSONObject("recordingCommand").put("s", changes.get(key));
                                }
                            } else if ("recordingCommandEnd".equals(key)) {
                                if (newSettings.has("recordingCommand")) {
                                    newSettings.getJSONObject("recordingCommand").put("e", changes.get(key));
                                }
                            } else if(newSettings.has(key)) {
                                // Only keys present in newSettings are replaced; one missing from
                                // it, for instance removed because the cloud value was null, is
                                // not added back.
                                newSettings.remove(key);
                                newSettings.put(key, changes.get(key));
                            }
                        }
                    }
                    // Apply the merged settings.
                    applySettings(newSettings);
                } else {
                    // Without changes, the stored settings are taken as they are, re-stamped only
                    // for a loaded device.
                    newSettings = getSettings(camera.loaded);
                }
            }
        }

        public final void collectChangedSettings() throws JSONException {
            // Skipped when applyChanges already built newSettings, that is when the cloud copy was
            // newer.
            if (newSettings == null) {
                JSONArray keys;
                if(changes != null) {
                    keys = changes.names();
                    JSONObject diff = new JSONObject();
                    // Collect the previous values of the changed keys
                    if (currentSettings != null) {
                        for (int i = 0; i < keys.length(); i++) {
                            String key = (String) keys.get(i);
                            // LastSetBy gets no event of its own; every event carries it in a
                            // separate field instead.
                            if (!key.equals("LastSetBy")) {
                                // opt returns null for keys absent from the cloud copy, and put
                                // with null stores nothing, so only keys the cloud already had get
                                // an event.
                                diff.put(key, currentSettings.opt(key));
                            }
                        }
                    }

                    // Stamps the local timestamp with now before reading, so the upload is newer
                    // than the cloud copy.
                    newSettings = getSettings(true);

                    // names() is null when every changed key is new to the camera: those are sent
                    // with newSettings all the same.
                    keys = diff.names();
                    for (int i = 0; keys != null && i < keys.length(); i++) {
                        String key = (String) keys.get(i);
                        // Each event carries the old cloud value, the new LastSetBy, the key and
                        // the new local value.
                        JSONObject event = MetadataUploader.instance.eventBuilder.settingsChangeEvent(camera.username, "send", diff.opt(key), newSettings.opt("LastSetBy"), key, newSettings.opt(key));
                        boolean isQuiet = true;
                        // Every settings change event queued here is quiet.
                        MetadataUploader.instance.queueEvent(event, isQuiet);
                    }
                } else {
                    // With no changes the stored settings are read without stamping, so the local
                    // timestamp stays as it was.
                    newSettings = getSettings(false);
                }
            }
        }

        /**
         * Sends newSettings in full, not only the changed keys.
         */
        public final void uploadSettings() throws JSONException {
            // Write data to upload JSON object.
            JSONObject root = buildBaseRequest();
            // buildBaseRequest adds an empty metadata array for this entry.
            JSONArray metadata = root.getJSONArray("metadata");

            // Put actual settings sub-object.
            metadata.put(new JSONObject()
                            .put("settings_data", newSettings)
            );

            // Create upload request and run.
            JSONObject json = new JSONObject();
            // The body ends up as {"data": {token, version, metadata: [{settings_data: ...}],
            // uid}}.
            json.put("data", root);

            // getDouble throws if either stamp is missing or not numeric, ending the send before
            // addAlert; org.json also accepts the numeric strings saveTimestamp stores.
            double newTimeStamp = newSettings.getDouble("timestamp");
            double newDeviceStamp = newSettings.getDouble("timestampDevice");
            // The cloud's reply is fed back through applyCloudSettingsJson before the camera keeps
            // the uploaded copy.
            response = AccountManager.instance.addAlert(camera, json);

            AppUtils.applyCloudSettingsJson(response.toString(), CameraSettingsManager.this);
            // Keep the uploaded settings on the camera object.
            camera.settingsJson = newSettings;
        }

        public final void applyCachedSettings() {
            // Only for a device that is not loaded: the camera's last known settingsJson is
            // written back into prefs, overwriting each key it contains.
            if (!camera.loaded) {
                try {
                    applySettings(camera.settingsJson);
                } catch (JSONException e) {
                }
            }
        }

        public final void triggerAnalytics() {
            // The else-if chain calls fetchSettingsString once even when several of these keys
            // changed.
            if (changes != null) {
                // Determine what kind of settings change was made.
                if (changes.has("analytics_enabled")) {
                    AccountManager.instance.fetchSettingsString(camera);
                } else if (changes.has("optimise_analytics")) {
                    AccountManager.instance.fetchSettingsString(camera);
                } else if (changes.has("stills_enabled")) {
                    AccountManager.instance.fetchSettingsString(camera);
                } else if (changes.has("recording_mode")) {
                    AccountManager.instance.fetchSettingsString(camera);
                }
            }
        }

        @Override
        public void onPostExecute(String result) {
            if (listener != null) {
                // Like SettingsLoadTask's failed, true here means the send was stopped (camera limit
                // reached or the device not yet in sync).
                listener.onSettingsResult(success);
            }
            // Cleared only after the listener has run.
            syncing = false;
        }
    }

    /**
     * Asks the camera to go live: firmware below 4.5.0 gets the request inside the settings
     * metadata, while newer or unknown versions and legacy IP cams get a livecommand task command.
     */
    public class LiveCommandTask extends AsyncTask<String, String, String> {
        public JSONObject settings;

        @Override
        public String doInBackground(String... params) {
            String[] versionArray = null;
            try {
                // Fetched fresh from the session; sendLiveCommand edits and uploads this copy.
                settings = AccountManager.instance.getSettings(camera);

                // Check version
                if (settings.has("VersionNumber")) {
                    try {
                        String version = settings.getString("VersionNumber");
                        versionArray = version.split("\\.");
                    } catch (JSONException e) {
                        versionArray = null;
                    } catch (NumberFormatException e) {
                        versionArray = null;
                    }
                }
            } catch (Exception e) {
                // A failed fetch leaves the version unknown, which selects the task-command path
                // below.
                versionArray = null;
            }

            try {
                // Hosts below 4.5.0 get the live command through the settings metadata.
                if (versionArray != null && !camera.isLegacyIpcam() && !AppUtils.isVersionAtLeast(4, 5, 0, versionArray)) {
                    sendLiveCommand();
                    return null;
                }
                // Errors from either path are swallowed, so the run always ends quietly.
                AppUtils.sendCameraTaskCommand(camera.serverAddress, camera.deviceId, "livecommand");
            } catch (Exception e) {
            }
            return null;
        }

        public final void sendLiveCommand() throws JSONException {
            //Old IPcams don't support livecommand
            if(camera.isLegacyIpcam()){
                return;
            }

            // Send a livestream command
            if(settings.has("liveCommand")){
                // Both keys are removed and put back, so the upload carries a fresh liveCommand
                // and this phone's device name.
                settings.remove("liveCommand");
            }
            if(settings.has("LastSetBy")){
                settings.remove("LastSetBy");
            }
            JSONObject commandData = new JSONObject();
            commandData.put("s", 1);
            // The command window has s = 1 and ends 65 seconds from now in whole seconds: at 10000
            // ms, e = (10000 + 65000) / 1000 = 75.
            commandData.put("e", (System.currentTimeMillis() + 65000) / 1000);
            settings.put("liveCommand", commandData);
            settings.put("LastSetBy", getDeviceName());

            // The timestamp is refreshed only when the fetched settings already had one; it
            // becomes now in fractional seconds.
            if (settings.has("timestamp")) {
                settings.remove("timestamp");
                double now = (double) System.currentTimeMillis();
                settings.put("timestamp", now / 1000.0d);
            }

            JSONObject jsonRoot = buildBaseRequest();
            JSONArray metadata = jsonRoot.getJSONArray("metadata");
            metadata.put(new JSONObject().put("settings_data", settings));
            JSONObject json = new JSONObject();
            json.put("data", jsonRoot);
            // The reply is not used, and nothing is written to prefs on this path.
            AccountManager.instance.addAlert(camera, json);
        }
    }

    // Helpers

    public void showDialog(String title, String msg, int type) {
        try {
            // The type is passed through to PopupDialogFragment unchanged; any error while
            // creating or showing is swallowed.
            dialog = PopupDialogFragment.create(title, msg, type);
            dialog.show(activity.getFragmentManager(), "dialog");
        } catch(Exception e) {}
    }

    public void dismissDialog() {
        try {
            // isVisible keeps dismiss off a dialog that never showed or is already gone.
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
            }
        } catch (Exception e) {}
    }

    public String getDeviceName() {
        // Falls back to the phone's marketing name when no DeviceName preference is stored.
        return AppUtils.getPreferenceString("DeviceName", prefs, AppUtils.getDeviceMarketingName());
    }

    public double getTimestamp() {
        String key = "timestamp";
        // Stored as a string; with none stored the default "2" gives 2.0, so any cloud timestamp
        // above 2 counts as newer. A non-numeric stored value throws NumberFormatException.
        String valueStr = prefs.getString(key, "2");
        return Double.parseDouble(valueStr);
    }

    public void saveTimestamp(double ts) {
        // Uses the shared prefsEditor and commits at once, so a following prefs.getAll() in
        // getSettings sees the new stamp.
        prefsEditor.putString("timestamp", Double.toString(ts));
        // timestampDevice moves with timestamp only for a loaded device; for others
        // checkTimestamps compares the two.
        if (camera.loaded) {
            prefsEditor.putString("timestampDevice", Double.toString(ts));
        }
        prefsEditor.commit();
    }

    public JSONObject buildBaseRequest() {
        JSONObject result = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            result.put("token", AccountManager.instance.authToken);
            result.put("version", "1.1");
            // Callers append one settings_data entry to this array.
            result.put("metadata", jsonArray);
            // A loaded device is addressed by the phone uid, any other by the camera's own id.
            result.put("uid", camera.loaded ? AppUtils.getPhoneUid() : camera.deviceId);
        } catch (JSONException e) {
        }
        return result;
    }

    public ApiClient.Response fetchConfig(String path, String token) {
        String endpoint = AccountManager.instance.authenticatorUrl;

        String deviceBaseId = null;
        String host = null;
        // A device id like "abc.7" gives base id "abc" and host "7"; with more dots only the first
        // two parts are used.
        if (camera.deviceId != null && camera.deviceId.contains(".")) {
            deviceBaseId = camera.deviceId.split("\\.")[0];
            host = camera.deviceId.split("\\.")[1];
        }

        // Without a dot there is no host and the call returns null, which the load run treats as
        // no usable answer.
        if (camera.deviceId == null || host == null) {
            return null;
        }
        String endpoint2 = String.format("%s/simple/%s/%s/config", endpoint, deviceBaseId, host);
        if (!path.isEmpty()) {
            // With path "nvrmode" the URL is <authenticatorUrl>/simple/abc/7/config/nvrmode; an
            // empty path leaves the bare config URL.
            endpoint2 += "/" + path;
        }
        Map<String, String> requestHeadersMap = new HashMap<>();
        requestHeadersMap.put("Authorization", "PelvilorToken " + token);
        requestHeadersMap.put("api-version", "2.0.0");
        String method = "GET";
        String body = null;
        return ApiClient.executeRequest(endpoint2, null, method, body, requestHeadersMap);
    }

    /**
     * The camera's settings as the cloud holds them: every stored value, with the motion grids as
     * arrays. With stamp set, the settings are first marked as changed now (saveTimestamp).
     */
    public JSONObject getSettings(boolean stamp) {
        // The stamp is written before reading, so the returned settings already hold the new
        // timestamp.
        if (stamp) {
            saveTimestamp(System.currentTimeMillis() / 1000.0d);
        }
        JSONObject settings = new JSONObject();
        // Every stored key is exported, timestamps and LastSetBy included; a key whose value fails
        // to convert is skipped.
        for (String key : prefs.getAll().keySet()) {
            try {
                if (key.equals("motionGridBack") || key.equals("motionGridFront")) {
                    // Motion grids are rebuilt from prefs by MotionGridSettings, passing true for
                    // the front grid.
                    settings.put(key, MotionGridSettings.getMotionGrid(key.equals("motionGridFront"), prefs));
                } else {
                    settings.put(key, AppUtils.getPreferenceValue(key, prefs));
                }
            } catch (JSONException e) {
            }
        }
        return settings;
    }

    /**
     * Stores the given settings, each under the type its stored value already has (timestamps,
     * motion grids and other objects as text), then tells the listener.
     */
    public void applySettings(JSONObject json) throws JSONException {
        // The stored types are read before any edit, so each key's existing type decides how its
        // new value is written.
        Map<String, ?> stored = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray keys = json.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.getString(i);
            Object value = json.get(key);
            Object current = stored.get(key);
            // A JSON null removes the key from prefs.
            if (value == JSONObject.NULL) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number && !(current instanceof String) && !key.startsWith("timestamp")) {
                // For example, 7 over a stored long is written as a long, 2.5 as a float, and 7
                // with nothing stored as an int.
                if (current instanceof Long) {
                    editor.putLong(key, ((Number) value).longValue());
                } else if (current instanceof Float || value instanceof Double || value instanceof Float) {
                    editor.putFloat(key, ((Number) value).floatValue());
                } else {
                    editor.putInt(key, ((Number) value).intValue());
                }
            } else {
                // Strings, nested objects, arrays and numbers kept as text are stored via
                // toString, e.g. timestamp 105.0 as "105.0".
                editor.putString(key, value.toString());
            }
        }
        // commit is synchronous, so the listener and later reads see the new values.
        editor.commit();
        // Called after every apply, so one send can fire onSettingsReady more than once.
        if (listener != null) {
            listener.onSettingsReady();
        }
    }
}
