package hikvision.setup;

import android.app.Activity;

import com.pelvilor.utils.PreferenceKeys;

import app.account.AccountManager;
import app.account.Device;
import app.device.CameraDevice;
import app.util.AppUtils;

import cache.CacheOffsets;

/**
 * Writes the preferences for a newly set up device.
 */
public class DeviceSettingsInitializer extends PreferenceEditor {

  public DeviceSettingsInitializer(Device device, Activity activity) {
    super(device, null);
  }

  /**
   * Name, account email and device number are always overwritten. Every other key is written only
   * when absent, so values the user already changed survive a rerun.
   */
  public void saveDefaults() {
    AppUtils.savePreference("DeviceName", preferences, ((CameraDevice) device).name);
    AppUtils.savePreference("accountShownInSettings", preferences, AccountManager.instance
            .email);
    AppUtils.savePreference("DeviceNumber", preferences, ((CameraDevice) device).deviceNumber);
    AppUtils.putPreferenceIfAbsent("timestamp", preferences, PreferenceKeys.DEFAULT_TIMESTAMP);
    AppUtils
            .putPreferenceIfAbsent("timestampDevice", preferences, PreferenceKeys.DEFAULT_TIMESTAMP);
    AppUtils.putPreferenceIfAbsent("recordingCommandStart", preferences, (long) 1);
    AppUtils.putPreferenceIfAbsent("recordingCommandEnd", preferences, (long) 0);
    AppUtils
            .putPreferenceIfAbsent("MotionSensitivity", preferences, PreferenceKeys.DEFAULT_MOTION_SENSITIVITY);
    AppUtils.putPreferenceIfAbsent("notificationAlerts", preferences, PreferenceKeys.DEFAULT_NOTIFICATION_ALERTS);
    AppUtils.putPreferenceIfAbsent("minTimeBetweenNotifications", preferences, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
    AppUtils.putPreferenceIfAbsent("emailAlerts", preferences, PreferenceKeys.DEFAULT_EMAIL_ALERTS);
    AppUtils.putPreferenceIfAbsent("minTimeBetweenEmails", preferences, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_EMAILS);
    AppUtils.putPreferenceIfAbsent("DisplayStreamInfo", preferences, PreferenceKeys.DEFAULT_DISPLAY_STREAM_INFO);
    AppUtils.putPreferenceIfAbsent("sessionInProgress", preferences, Boolean.TRUE);
    AppUtils.putPreferenceIfAbsent("emailWhenOffline", preferences, CacheOffsets.DEFAULT_EMAIL_WHEN_OFFLINE);
    AppUtils.putPreferenceIfAbsent("notificationWhenOffline", preferences, CacheOffsets.DEFAULT_NOTIFICATION_WHEN_OFFLINE);
    AppUtils.putPreferenceIfAbsent("AutoSensitivityAdjust", preferences, PreferenceKeys.DEFAULT_AUTO_SENSITIVITY_ADJUST);
    AppUtils.putPreferenceIfAbsent("CameraLocation", preferences, PreferenceKeys.DEFAULT_IP_CAM_LOCATION);
    AppUtils.putPreferenceIfAbsent("trigger_type", preferences, PreferenceKeys.DEFAULT_IP_CAM_TRIGGER_TYPE);
    AppUtils.putPreferenceIfAbsent("VideoQuality", preferences, PreferenceKeys.DEFAULT_VIDEO_QUALITY);
    AppUtils.putPreferenceIfAbsent("AlarmOutputLength", preferences, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH);
    AppUtils.putPreferenceIfAbsent("minTimeBetweenAlarmOutputTrigger", preferences, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_GAP);
    AppUtils.putPreferenceIfAbsent("alarm_state", preferences, PreferenceKeys.DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS);
    editor.commit();
  }
}
