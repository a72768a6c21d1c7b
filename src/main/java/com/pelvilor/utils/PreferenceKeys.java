package com.pelvilor.utils;

/**
 * Default values of a camera's settings, written when a setting is missing. Each value is one of
 * the choices that the settings screen offers for its key (ActivitySettingsNew).
 */
public class PreferenceKeys {

    /** "timestamp" and "timestampDevice"; CameraSettingsManager.getTimestamp reads a missing one as 2. */
    public static final String DEFAULT_TIMESTAMP = "2";

    // Phone camera
    /** "AndroidEncoderResolution": Level2 is 480x360. */
    public static final String DEFAULT_ENCODER_RESOLUTION = "Level2";
    /** "VideoQualityWiFi": Level5 is the 400k choice. */
    public static final String DEFAULT_BITRATE_WIFI = "Level5";
    /** "VideoQualityCellular": Level3 is the 200k choice. */
    public static final String DEFAULT_BITRATE_CELLULAR = "Level3";
    /** "CameraFocusMode": the "Auto" choice. */
    public static final String DEFAULT_CAMERA_FOCUS = "continuous-video";
    public static final boolean DEFAULT_ORIENTATION_LOCK = false;
    public static final boolean DEFAULT_DELETE_WHEN_DISK_FULL = true;
    public static final boolean DEFAULT_MUTE_AUDIO = false;
    public static final boolean DEFAULT_STILLS_ONLY_MODE = false;
    public static final boolean DEFAULT_DISPLAY_STREAM_INFO = false;
    public static final boolean DEFAULT_RECORD_ON_MOTION = true;
    public static final boolean DEFAULT_ENABLE_RECORD_ON_SOUND = false;
    public static final boolean DEFAULT_PRIORITISE_LIVE_OVER_CHUNKS = true;
    /** "NoNetworkBehaviour": 0 stop recording, 1 record on motion, 2 record continuously. */
    public static final int DEFAULT_NO_NETWORK_BEHAVIOUR = 1;

    // Motion and sound detection, sensitivity 1 to 10
    public static final int DEFAULT_MOTION_SENSITIVITY = 5;
    public static final int DEFAULT_AUDIO_SENSITIVITY = 5;
    public static final boolean DEFAULT_AUTO_SENSITIVITY_ADJUST = true;

    // Alerts
    public static final int DEFAULT_NOTIFICATION_ALERTS = 1;
    public static final int DEFAULT_EMAIL_ALERTS = 1;
    /** Seconds, one of the "delay" choices (1 minute). */
    public static final int DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS = 60;
    /** Seconds, one of the "notify gap" choices (30 minutes). */
    public static final int DEFAULT_MIN_TIME_BETWEEN_EMAILS = 1800;

    // IP cameras
    /** "VideoQuality": the standard (400 kbps) choice. */
    public static final String DEFAULT_VIDEO_QUALITY = "standard";
    /** "CameraLocation". */
    public static final String DEFAULT_IP_CAM_LOCATION = "indoor";
    /** "trigger_type": the app's own (software) motion detection. */
    public static final String DEFAULT_IP_CAM_TRIGGER_TYPE = "pelvilor";
    /** Seeded only for cameras that report audio. */
    public static final boolean DEFAULT_IP_CAM_AUDIO_ENABLED = true;
    public static final boolean DEFAULT_IP_CAM_ALARM_OUTPUT_ALERTS = false;
    /** "AlarmOutputLength", seconds. */
    public static final int DEFAULT_IP_CAM_ALARM_OUTPUT_LENGTH = 5;
    /** "minTimeBetweenAlarmOutputTrigger", seconds. */
    public static final int DEFAULT_IP_CAM_ALARM_OUTPUT_GAP = 60;
    public static final boolean DEFAULT_SUPERZOOM_ENABLED = false;
}
