package app.config;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.util.Collection;

/**
 * App settings that the server's settings JSON fills at login (AppUtils.applyRemoteSettings), the
 * offsets that playback and downloads apply to events, and the menu switches of this build.
 */
public class CacheOffsets {

    public static final boolean DEFAULT_EMAIL_WHEN_OFFLINE = false;
    public static final boolean DEFAULT_NOTIFICATION_WHEN_OFFLINE = false;

    /** Install and tools appear in the function menu; this build has both screens. */
    public static final boolean SHOW_ADVANCED_MENU = true;

    // From the server's settings
    public static int numOfFreeMotionEvents;
    public static boolean showUpdatePopup;
    public static int hideUpdatePopupAfter;
    public static String minAppVersion;
    /** Seconds an event's start is moved back for record-on-motion recordings. */
    public static int romAlertAdjustment;
    /** Seconds an event's start is moved back for continuous recordings. */
    public static int continuousAlertAdjustment;
    public static boolean emailWhenOffline = DEFAULT_EMAIL_WHEN_OFFLINE;
    public static boolean notificationWhenOffline = DEFAULT_NOTIFICATION_WHEN_OFFLINE;
    /** Seconds a talkback recording may last. */
    public static int maxLengthOfTalkbackAudio = 30;
    /** Seconds that must pass between two talkback playbacks. */
    public static int minGapBetweenTalkbackAudioPlayback = 5;
    public static String clipsDomain;
    /** Shows the function menu's button that uses this phone as a camera. */
    public static boolean smartphoneCameraEnabled;
    public static boolean ipcamDiscoveryEnabled;
    /** Records each API request's latency. */
    public static boolean gatherApiMetrics;

    /** Seconds of a segment while recording on motion ("chunkLengthInAlert"). */
    public static int motionSegmentSeconds = 10;
    /** Seconds of a segment while recording continuously ("chunkLengthInBC"). */
    public static int continuousSegmentSeconds = 10;

    /** Set once the web login has stored its authenticator. */
    public static boolean ready;

    // Video cache playlists
    public static long eventPrerollSeconds;
    public static long liveOffsetSeconds;

    /** The phone camera's recording mode: "rom" (record on motion) or "continuous". */
    public static String getMode() {
        return ActivityCamera.recordOnMotion ? "rom" : "continuous";
    }

    /** The phone camera's state code (0 off, 2 to 5 recording, see ActivityCamera.updateStatusText). */
    public static int getStatus() {
        return ActivityCamera.cameraStateCode;
    }

    /** The number of items, 0 for null. */
    public static int size(Collection<?> items) {
        return items == null ? 0 : items.size();
    }
}
