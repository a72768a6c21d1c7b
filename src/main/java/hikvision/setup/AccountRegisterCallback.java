package hikvision.setup;

import com.pelvilor.utils.PreferenceKeys;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.account.AccountManager;
import app.account.CameraSettingsManager;
import app.config.CacheOffsets;
import app.device.CameraDevice;
import app.device.LoginThread;
import app.util.AppUtils;

/**
 * Handles the /register reply. It stores the device identity, then logs in on a separate
 * LoginThread, and the login reply seeds the camera settings before setup.configureApp() runs.
 */
public class AccountRegisterCallback implements CameraDevice.JsonCallback {
    public final HikCameraSetup setup;

    public AccountRegisterCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResult(JSONObject result) {
        if (result != null) {
            if (result.has("result")) {
                JSONObject subResult = result.optJSONObject("result");
                setup.device.brand = subResult.optString("authenticator").replace("https://", "");
                setup.device.uid = subResult.optString("uid");
                // sessionId is the second dot-separated part of uid, so "a.b.c" gives "b". A uid
                // without a dot throws ArrayIndexOutOfBoundsException here.
                setup.device.sessionId = setup.device.uid.split("\\.")[1];
                CameraDevice.JsonCallback loginCallback = new CameraDevice.JsonCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (result != null) {
                            if (result.has("result")) {
                                JSONObject subResult = result.optJSONObject("result");
                                setup.device.logger = subResult.optString("logger");
                                setup.device.wowzaUrl = subResult.optString("wowza");
                                setup.device.streamName = subResult.optString("streamname");
                                setup.device.group = subResult.optString("apiKey");
                                if (setup.device.uid == null || setup.device.sessionId == null || setup.device.streamName.isEmpty() || setup.device.wowzaUrl.isEmpty()) {
                                    setup.handleError("Failed to fetch account info", false);
                                } else {
                                    CameraSettingsManager csm = new CameraSettingsManager(setup.device, null);
                                    // The semaphore starts with zero permits, so this thread waits
                                    // until SemaphoreReleaseCallback releases it on a settings
                                    // result, for at most 60 seconds. A timeout or interrupt
                                    // carries on with whatever settings were loaded.
                                    final Semaphore lock = new Semaphore(0);
                                    csm.listener = new SemaphoreReleaseCallback(setup, lock);
                                    csm.loadSettings(true);
                                    try {
                                        lock.tryAcquire(60, TimeUnit.SECONDS);
                                    } catch (InterruptedException e) {
                                        // Continue anyway
                                    }
                                    // Name, account email and session id are always overwritten.
                                    // Every other key is only filled when absent, so values loaded
                                    // from the server above survive.
                                    AppUtils.savePreference("DeviceName", csm.prefs, ((CameraDevice) csm.camera).name);
                                    AppUtils.savePreference("accountShownInSettings", csm.prefs, AccountManager.instance.email);
                                    AppUtils.savePreference("DeviceNumber", csm.prefs, ((CameraDevice) csm.camera).sessionId);
                                    AppUtils.putPreferenceIfAbsent("timestamp", csm.prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
                                    AppUtils.putPreferenceIfAbsent("timestampDevice", csm.prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
                                    AppUtils.putPreferenceIfAbsent("recordingCommandStart", csm.prefs, 1L);
                                    AppUtils.putPreferenceIfAbsent("recordingCommandEnd", csm.prefs, 0L);
                                    AppUtils.putPreferenceIfAbsent("MotionSensitivity", csm.prefs, PreferenceKeys.DEFAULT_MOTION_SENSITIVITY);
                                    AppUtils.putPreferenceIfAbsent("notificationAlerts", csm.prefs, PreferenceKeys.DEFAULT_NOTIFICATION_ALERTS);
                                    AppUtils.putPreferenceIfAbsent("minTimeBetweenNotifications", csm.prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
                                    AppUtils.putPreferenceIfAbsent("emailAlerts", csm.prefs, PreferenceKeys.DEFAULT_EMAIL_ALERTS);
                                    AppUtils.putPreferenceIfAbsent("minTimeBetweenEmails", csm.prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_EMAILS);
                                    AppUtils.putPreferenceIfAbsent("DisplayStreamInfo", csm.prefs, PreferenceKeys.DEFAULT_DISPLAY_STREAM_INFO);
                                    AppUtils.putPreferenceIfAbsent("sessionInProgress", csm.prefs, Boolean.TRUE);
                                    AppUtils.putPreferenceIfAbsent("emailWhenOffline", csm.prefs, CacheOffsets.DEFAULT_EMAIL_WHEN_OFFLINE);
                                    AppUtils.putPreferenceIfAbsent("notificationWhenOffline", csm.prefs, CacheOffsets.DEFAULT_NOTIFICATION_WHEN_OFFLINE);
                                    AppUtils.putPreferenceIfAbsent("AutoSensitivityAdjust", csm.prefs, PreferenceKeys.DEFAULT_AUTO_SENSITIVITY_ADJUST);
                                    AppUtils.putPreferenceIfAbsent("CameraLocation", csm.prefs, PreferenceKeys.DEFAULT_IP_CAM_LOCATION);
                                    AppUtils.putPreferenceIfAbsent("trigger_type", csm.prefs, PreferenceKeys.DEFAULT_IP_CAM_TRIGGER_TYPE);
                                    AppUtils.putPreferenceIfAbsent("AlarmOutputLength", csm.prefs, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH);
                                    AppUtils.putPreferenceIfAbsent("minTimeBetweenAlarmOutputTrigger", csm.prefs, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_GAP);
                                    AppUtils.putPreferenceIfAbsent("alarm_state", csm.prefs, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS);
                                    AppUtils.putPreferenceIfAbsent("VideoQuality", csm.prefs, PreferenceKeys.DEFAULT_VIDEO_QUALITY);
                                    AppUtils.putPreferenceIfAbsent("SuperzoomEnabled", csm.prefs, PreferenceKeys.DEFAULT_SUPERZOOM_ENABLED);
                                    // The audio default is seeded only for cameras that report
                                    // audio support.
                                    if (((CameraDevice) csm.camera).audioEnabled)
                                        AppUtils.putPreferenceIfAbsent("AudioEnabled", csm.prefs, PreferenceKeys.DEFAULT_IP_CAM_AUDIO_ENABLED);
                                    // All the writes above are committed before any settings are
                                    // sent, and only "LastSetBy" is passed to sendSettings.
                                    csm.prefsEditor.commit();
                                    csm.sendSettings(new String[]{"LastSetBy"});
                                    setup.configureApp();
                                }
                            } else {
                                setup.handleError(result.toString(), false);
                            }
                        } else {
                            setup.handleError("no response from /login", false);
                        }
                    }
                };
                new LoginThread(setup.device, loginCallback).start();
            } else {
                setup.handleError(result.toString(), false);
            }
        } else {
            setup.handleError("no response from /register", false);
        }
    }
}
