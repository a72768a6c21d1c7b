/*
 * Seeds the preference values for a newly set up camera, using the prefs and prefsEditor inherited
 * from CameraSettingsManager. The name, the account email and the session id are overwritten on
 * every call. Every other key is written only when it has no value yet, so a device that already
 * has settings keeps them. The editor is committed once, after all the writes.
 */
package hikvision.setup;

import android.app.Activity;

import com.pelvilor.utils.PreferenceKeys;

import app.account.AccountManager;
import app.account.CameraSettingsManager;
import app.device.CameraDevice;
import app.util.AppUtils;

import app.config.CacheOffsets;

/**
 * Writes the prefs for a newly set up device.
 */
public class DeviceSettingsInitializer extends CameraSettingsManager {

  public DeviceSettingsInitializer(CameraDevice device, Activity activity) {
    // Only the device is passed up; the superclass's second argument is null.
    super(device, null);
  }

  public void saveDefaults() {
    // camera is cast back to CameraDevice, so it must be the device given to the constructor.
    AppUtils.savePreference("DeviceName", prefs, ((CameraDevice) camera).name);
    // Ties the device's settings to the email of the account currently held by AccountManager.
    AppUtils.savePreference("accountShownInSettings", prefs, AccountManager.instance
            .email);
    AppUtils.savePreference("DeviceNumber", prefs, ((CameraDevice) camera).sessionId);
    // From here on, each key is written only when it is missing, so running setup again does not
    // reset values the user has changed.
    AppUtils.putPreferenceIfAbsent("timestamp", prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
    AppUtils
            .putPreferenceIfAbsent("timestampDevice", prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
    // The explicit casts store these as long values rather than int.
    AppUtils.putPreferenceIfAbsent("recordingCommandStart", prefs, (long) 1);
    AppUtils.putPreferenceIfAbsent("recordingCommandEnd", prefs, (long) 0);
    AppUtils
            .putPreferenceIfAbsent("MotionSensitivity", prefs, PreferenceKeys.DEFAULT_MOTION_SENSITIVITY);
    AppUtils.putPreferenceIfAbsent("notificationAlerts", prefs, PreferenceKeys.DEFAULT_NOTIFICATION_ALERTS);
    AppUtils.putPreferenceIfAbsent("minTimeBetweenNotifications", prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
    AppUtils.putPreferenceIfAbsent("emailAlerts", prefs, PreferenceKeys.DEFAULT_EMAIL_ALERTS);
    AppUtils.putPreferenceIfAbsent("minTimeBetweenEmails", prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_EMAILS);
    AppUtils.putPreferenceIfAbsent("DisplayStreamInfo", prefs, PreferenceKeys.DEFAULT_DISPLAY_STREAM_INFO);
    // Set to true when absent, so a new device starts with a session marked in progress.
    AppUtils.putPreferenceIfAbsent("sessionInProgress", prefs, Boolean.TRUE);
    AppUtils.putPreferenceIfAbsent("emailWhenOffline", prefs, CacheOffsets.DEFAULT_EMAIL_WHEN_OFFLINE);
    AppUtils.putPreferenceIfAbsent("notificationWhenOffline", prefs, CacheOffsets.DEFAULT_NOTIFICATION_WHEN_OFFLINE);
    AppUtils.putPreferenceIfAbsent("AutoSensitivityAdjust", prefs, PreferenceKeys.DEFAULT_AUTO_SENSITIVITY_ADJUST);
    AppUtils.putPreferenceIfAbsent("CameraLocation", prefs, PreferenceKeys.DEFAULT_IP_CAM_LOCATION);
    AppUtils.putPreferenceIfAbsent("trigger_type", prefs, PreferenceKeys.DEFAULT_IP_CAM_TRIGGER_TYPE);
    AppUtils.putPreferenceIfAbsent("VideoQuality", prefs, PreferenceKeys.DEFAULT_VIDEO_QUALITY);
    AppUtils.putPreferenceIfAbsent("AlarmOutputLength", prefs, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH);
    AppUtils.putPreferenceIfAbsent("minTimeBetweenAlarmOutputTrigger", prefs, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_GAP);
    AppUtils.putPreferenceIfAbsent("alarm_state", prefs, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS);
    // A single commit after all the puts writes the new device's values together.
    prefsEditor.commit();
  }
}
