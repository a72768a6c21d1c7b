/*
 * Builds and runs a list-based settings screen for one camera device. onResume snapshots the
 * SharedPreferences and calls buildMenuRows, which refills rows with SettingRow and other
 * SettingItem objects chosen by the intent's "menuScreen" extra; CustomMenuAdapter renders them.
 * Each SettingRow reads its shown value from currentDevice.capabilitiesJson first and falls back
 * to prefsSnapshot, which onSharedPreferenceChanged refreshes. Writes go through
 * SettingRow.persistValue: it commits to prefs, mirrors some keys into the device's JSON objects,
 * pushes them to the server on background threads, and records the key in changedKeys so
 * saveChangedKeys can send the batch through CameraSettingsManager. Static label/value array pairs
 * supply the choices for list rows, and case 6 of buildMenuRows reads the static pending fields.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraSettingsManager;
import app.devices2.CustomMenuAdapter;
import app.service.ServiceLocator;
import app.poll.HeaderView;
import app.schedule.callbacks.ScheduleView;
import app.schedule.model.ScheduleEntry;
import app.session.AccountInfo;
import app.session.LimitedAccountInfo;
import app.settings.AnalyticsSetting;
import app.settings.ChoiceSetting;
import app.settings.LiveQualitySetting;
import app.settings.NvrModeSetting;
import app.settings.RecordingModeSetting;
import app.settings.SettingItem;
import app.ui.AlarmSchedulingClickListener;
import app.ui.CameraSchedulingClickListener;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import app.ui.DetectionZonesClickListener;
import app.ui.ScheduleClickListener;
import app.ui.StartThresholdAltClickListener;
import app.ui.StartThresholdClickListener;
import app.util.AppUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.ScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorMaskingSurface;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Three callback roles meet here: CameraSettingsManager calls onSettingsReady and
 * onSettingsResult, prefs calls onSharedPreferenceChanged while registered (onResume to onPause),
 * and the adapter calls back through the MenuListener that onResume attaches. currentDevice,
 * getDevice2, showDialog, dismissDialog and startStream come from the base activity.
 */
public class ActivitySettingsNew extends ActivityPelvilorActivity
        implements CameraSettingsManager.SettingsListener, SharedPreferences.OnSharedPreferenceChangeListener,
        CustomMenuAdapter.MenuListener {

    /**
     * Created in onCreate from currentDevice, with this activity as both context and listener; it
     * owns the SharedPreferences this screen edits and sends the batched keys in saveChangedKeys.
     */
    public CameraSettingsManager settingsManager;

    /**
     * The same SharedPreferences object as settingsManager.prefs. This activity listens on it only
     * between onResume and onPause, so changes made while paused reach prefsSnapshot only at the
     * next onResume.
     */
    public SharedPreferences prefs;
    /**
     * A single editor shared by every row. Edits pile up until a commit in persistValue,
     * setChecked or saveChangedKeys, and any of those commits also writes edits another row left
     * pending.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Map taken from prefs.getAll() in onResume and again on every preference change.
     * getDescription, getCurrentValueObject, isEnabled and setChecked read it, so it must be set
     * before the adapter first draws a row.
     */
    public HashMap<String, Object> prefsSnapshot;

    /**
     * The editable title view of the HeaderView built in onCreate; each menuScreen case of
     * buildMenuRows sets its own title text.
     */
    public TextView titleView;
    /**
     * Static, so it outlives the instance that set it. When non-null, case 6 builds its rows from
     * ((ChoiceSetting) pendingSettingsRow).buildOptions, so it must then be a ChoiceSetting or the
     * cast throws. onDestroy sets it back to null.
     */
    public static SettingItem pendingSettingsRow;

    /**
     * The list handed to the adapter in onCreate. buildMenuRows clears and refills this same
     * object, and never replaces it, so the adapter keeps seeing the current rows after
     * notifyDataSetChanged.
     */
    public ArrayList<SettingItem> rows;
    public CustomMenuAdapter adapter;
    /**
     * Keys written since the last send. persistValue creates it lazily and appends, so a key
     * changed twice appears twice; saveChangedKeys sends it and sets it back to null.
     */
    public ArrayList<String> changedKeys;

    /**
     * Read by case 6 only when pendingSettingsRow is null: one row per label, so it must be
     * non-null then or the loop throws. pendingHeader becomes that screen's title, cut to 20
     * characters.
     */
    public static String[] pendingLabels;
    public static Object[] pendingValues;
    public static String pendingTitle;
    public static String pendingSubtitle;
    public static String pendingHeader;

    /**
     * Every label array below is built once, when the class loads. PelvilorApplication.appContext
     * must already be set by then. The labels keep the locale that was active at load time until
     * the process restarts. Each labels array is matched to its values array by index, so both
     * must keep the same length and order.
     */
    public static final String[] resolutionLabels = new String[]{
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.SD),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2MP)};
    /**
     * Stored as Integer 0 or 1 under "NVRMode". getCurrentValueObject answers that key from
     * currentDevice.getNvrMode(), and getDescription matches the Integer by index, so an NVR mode
     * of 1 shows resolutionLabels[1].
     */
    public static final Object[] resolutionValues = new Integer[]{0, 1};

    /**
     * LiveVideoQuality is stored as a Boolean: false shows the sub stream, true the main stream.
     */
    public static final String[] liveQualityLabels = resolutionLabels;
    /**
     * liveQualityLabels is the same array instance as resolutionLabels. For the "LiveVideoQuality"
     * key, getDescription maps true to index 1 and false to index 0, which is the reverse of every
     * other Boolean row.
     */
    public static final Object[] liveQualityValues = new Boolean[]{false, true};

    /**
     * Read from ServiceLocator while the class loads, so ServiceLocator.getInstance() must already
     * be usable. An exception here fails class initialization for the whole activity.
     */
    public static final String[] encoderLabels = ServiceLocator.getInstance().getEncoderLabels();
    public static final Object[] encoderValues = ServiceLocator.getInstance().getEncoderValues();

    /**
     * The cast requires ServiceLocator.getInstance() to be an AccountInfo at class load time;
     * otherwise a ClassCastException aborts class initialization.
     */
    public static final String[] nvrLabels = ((AccountInfo) ServiceLocator.getInstance()).getNvrLabels();
    public static final Object[] nvrValues = ((AccountInfo) ServiceLocator.getInstance()).getNvrValues();

    public static final String[] delayLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._0_minutes),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_minute),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_minutes),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._15_minutes),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30_minutes),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_hour),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_hours)};
    /**
     * Values are seconds paired with the labels by index: for example index 2 pairs the 5-minute
     * label with 300, and index 6 pairs the 2-hour label with 7200. Used for the
     * "minTimeBetweenNotifications" row.
     */
    public static final Object[] delayValues = new Integer[]{1, 60, 300, 900, 1800, 3600, 7200};

    public static final String[] notifyGapLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10_minutes),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30_minutes),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_hour),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3_hours),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._12_hours),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._24_hours)};
    /**
     * Seconds again: 10800 is 3 × 3600 for the 3-hour label, and 86400 is 24 hours. Used for the
     * "minTimeBetweenEmails" row.
     */
    public static final Object[] notifyGapValues = new Integer[]{600, 1800, 3600, 10800, 43200, 86400};

    public static final String[] wifiResolutionLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._320_240),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._480_360),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._640_480)};
    /**
     * Stored as Strings, and getDescription matches them with String.equals, so the saved
     * "AndroidEncoderResolution" value must be one of these strings exactly for its label to show.
     * Any other value shows an empty description.
     */
    public static final Object[] wifiResolutionValues = new String[]{"Level1", "Level2", "Level3"};

    public static final String[] wifiQualityLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.very_low_100k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.low_200k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.fair_300k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.good_400k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.high_500k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.very_high_600k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.excellent_700k)};
    /**
     * The levels start at "Level2", not "Level1", so a saved "Level4" matches index 2 and shows
     * the third label. cellularQualityValues uses the same list.
     */
    public static final Object[] wifiQualityValues = new String[]{"Level2", "Level3", "Level4", "Level5", "Level6", "Level7", "Level8"};

    public static final String[] bitrateLabels;
    public static final Object[] bitrateValues;

    static {
        bitrateLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.standard_400kbps),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.good_600kbps)};
        // Shown only by the "VideoQuality" row, which buildMenuRows adds for isDsModel devices
        // whose NVR mode is 0 and whose prefs hold that key.
        bitrateValues = new String[]{"standard", "good"};
    }

    public static final String[] dataLimitLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_gb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_gb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10_gb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._20_gb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.unlimited)};
    /**
     * Megabyte-style strings with 1000 per gigabyte, so the 2 GB label pairs with "2000";
     * cellularLimitValues instead pairs its 2 GB label with "2048". "999999999" stands for the
     * unlimited label.
     */
    public static final Object[] dataLimitValues = new String[]{"2000", "5000", "10000", "20000", "999999999"};

    public static final String[] alarmGapLabels;
    public static final Object[] alarmGapValues;

    public static final String[] alertTypeLabels;
    public static final Object[] alertTypeValues;

    static {
        alarmGapLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._0_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_minute),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._15_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_hour),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_hours)};
        // Same labels as delayLabels, but here the first entry pairs with 0 seconds; the rest are
        // 60, 300, 900, 1800, 3600 and 7200 seconds.
        alarmGapValues = new Integer[]{0, 60, 300, 900, 1800, 3600, 7200};
    }

    static {
        alertTypeLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.push_only),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.email_only),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.push_and_email)};
        // persistValue turns the chosen value into two capability flags: 1 gives
        // notificationAlerts=1 and emailAlerts=0, 2 gives 0 and 1, and 3 gives 1 and 1.
        alertTypeValues = new Integer[]{1, 2, 3};
    }

    public static final String[] monthDayLabels;
    public static final Object[] monthDayValues;

    static {
        monthDayLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1st),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2nd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3rd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._4th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._6th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._7th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._8th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._9th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._11th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._12th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._13th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._14th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._15th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._16th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._17th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._18th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._19th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._20th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._21st),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._22nd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._23rd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._24th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._25th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._26th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._27th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._28th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._29th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._31st)};
        // Plain day-of-month numbers 1 to 31, index i holding i+1; used by the "RolloverDateWiFi"
        // row.
        monthDayValues = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    }

    public static final String[] cellularQualityLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.very_low_100k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.low_200k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.fair_300k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.good_400k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.high_500k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.very_high_600k),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.excellent_700k)};
    /**
     * The same string levels as wifiQualityValues, used by the "VideoQualityCellular" row, so a
     * saved "Level8" shows the last label.
     */
    public static final Object[] cellularQualityValues = new String[]{"Level2", "Level3", "Level4", "Level5", "Level6", "Level7", "Level8"};

    public static final String[] cellularLimitLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._100_mb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._250_mb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._500_mb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._750_mb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_gb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_gb),
            AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.unlimited)};
    /**
     * Unlike dataLimitValues, gigabytes here are counted as 1024 megabytes: the 1 GB label pairs
     * with "1024" and 2 GB with "2048".
     */
    public static final Object[] cellularLimitValues = new String[]{"100", "250", "500", "750", "1024", "2048", "999999999"};

    public static final String[] cellularMonthDayLabels;
    public static final Object[] cellularMonthDayValues;

    static {
        cellularMonthDayLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1st),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2nd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3rd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._4th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._6th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._7th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._8th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._9th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._11th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._12th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._13th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._14th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._15th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._16th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._17th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._18th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._19th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._20th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._21st),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._22nd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._23rd),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._24th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._25th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._26th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._27th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._28th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._29th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30th),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._31st)};
        // A separate array holding the same 1 to 31 day numbers as monthDayValues; used by the
        // "RolloverDate" row.
        cellularMonthDayValues = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    }

    public static final String[] stillIntervalLabels;
    public static final Object[] stillIntervalValues;

    static {
        stillIntervalLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._20_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_minute),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._20_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._40_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_hour),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._4_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._6_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._12_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._18_hours),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._24_hours)};
        // Seconds, paired by index: 2400 is 40 minutes, 64800 is 18 × 3600 for the 18-hour label,
        // and 86400 is 24 hours. Labels and values both have 22 entries.
        stillIntervalValues = new Integer[]{3, 5, 10, 20, 30, 60, 120, 180, 300, 600, 1200, 1800, 2400, 3600, 7200, 10800, 14400, 18000, 21600, 43200, 64800, 86400};
    }

    public static final String[] dimmerLabels;
    public static final Object[] dimmerValues;

    static {
        dimmerLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._10_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._2_minutes),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_minute),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.never)};
        // Descending minutes, with 0 paired with the "never" label; used by the "ScreenDimmer" row
        // on menuScreen 4.
        dimmerValues = new Integer[]{10, 5, 2, 1, 0};
    }

    public static final String[] cameraFaceLabels;
    public static final Object[] cameraFaceValues;

    static {
        cameraFaceLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.front_camera),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.back_camera)};
        // Kept true-first because getDescription shows options[0] for true and options[1] for
        // false on ordinary Boolean rows, so true shows the front-camera label.
        cameraFaceValues = new Boolean[]{true, false};
    }

    public static final String[] recordModeLabels;
    public static final Object[] recordModeValues;

    static {
        recordModeLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.record_on_motion),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.continuous_recording)};
        // Also true-first for the same getDescription rule: a stored true under
        // "RecordOnMotionEnabled" shows the record-on-motion label.
        recordModeValues = new Boolean[]{true, false};
    }

    public static final String[] lostConnectionLabels;
    public static final Object[] lostConnectionValues;

    static {
        lostConnectionLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.stop_recording),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.record_on_motion),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.record_continuously)};
        // Integer codes 0, 1 and 2 under "NoNetworkBehaviour", matched by index against the three
        // labels.
        lostConnectionValues = new Integer[]{0, 1, 2};
    }

    public static final String[] focusLabels = new String[]{"Infinity", "Auto"};
    /**
     * The labels are fixed strings, not localized, and the values are stored as strings under
     * "CameraFocusMode".
     */
    public static final Object[] focusValues = new String[]{"infinity", "continuous-video"};

    public static final Object[] indoorOutdoorValues;

    static {
        // the localized labels are looked up but not used
        AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.indoor);
        AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.outdoor);
        // Only values are kept; the two strings have no paired label array.
        indoorOutdoorValues = new String[]{"indoor", "outdoor"};
    }

    public static final String[] triggerLabels;
    public static final Object[] triggerValues;

    static {
        triggerLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.software_motion_detection),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.hikvision_basic_event_detection),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.hikvision_and_software_detection)};
        // persistValue sends these as integers. "hikvision" becomes 1, "pelvilor_and_hikvision"
        // becomes 2, and anything else, including "pelvilor", becomes 0.
        triggerValues = new String[]{"pelvilor", "hikvision", "pelvilor_and_hikvision"};
    }

    public static final String[] alarmLengthLabels;
    public static final Object[] alarmLengthValues;

    static {
        alarmLengthLabels = new String[]{AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._3_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._5_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._30_seconds),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._1_minute),
                AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string._4_minutes)};
        // Seconds paired by index; 240 is the 4-minute label. Used by the "AlarmOutputLength" row.
        alarmLengthValues = new Integer[]{3, 5, 30, 60, 240};
    }

    /**
     * Called by CameraSettingsManager when its settings are available; repaints the current rows
     * without rebuilding them.
     */
    @Override
    public void onSettingsReady() {
        refreshAdapter();
    }

    /**
     * Posts the repaint through runOnUiThread so callers on any thread can use it; ListView
     * adapters must be notified on the main thread.
     */
    public void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Repaints whether success is true or false, so rows show whatever prefs and the device JSON
     * hold after the attempt.
     */
    @Override
    public void onSettingsResult(boolean success) {
        refreshAdapter();
    }

    /**
     * The analytics click is logged after the base class handles back, so it is still logged when
     * that call finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("settings_back_b");
    }

    /**
     * Sets up the view, the settings manager and an empty row list. Rows are filled only in
     * onResume, which always runs after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        AnalyticsLogger.logPageView("settings_v");
        HeaderView hv = new HeaderView((RelativeLayout) findViewById(R.id.header), this);
        hv.setTitleVisibility(View.VISIBLE);
        titleView = hv.titleEdit;
        ListView lv = (ListView) findViewById(R.id.optionsList);
        // settingsManager must exist before prefs and prefsEditor are taken from it, and before
        // AppUtils.initDefaultPreferences is given it.
        settingsManager = new CameraSettingsManager(currentDevice, this, this);
        prefs = settingsManager.prefs;
        prefsEditor = prefs.edit();
        // Defaults are written only when currentDevice is already loaded; otherwise prefs keep
        // whatever they held, which affects the many prefs.contains checks in buildMenuRows.
        if (currentDevice.loaded) {
            AppUtils.initDefaultPreferences(settingsManager);
        }
        rows = new ArrayList<>();
        adapter = new CustomMenuAdapter(ActivitySettingsNew.this, rows);
        lv.setAdapter(adapter);
    }

    /**
     * Clears the static pending row so a later options screen falls back to pendingLabels instead
     * of reusing a row owned by this destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingSettingsRow = null;
    }

    /**
     * Dismisses the manager's dialog and stops listening for preference changes; onResume
     * registers the listener again.
     */
    @Override
    public void onPause() {
        super.onPause();
        settingsManager.dismissDialog();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Rebuilds the screen each time it comes to the front, then restarts the "events" stream with
     * the settings manager.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The snapshot is retaken before the rows are rebuilt and repainted, because every
            // SettingRow reads its value from prefsSnapshot when drawn.
            if (prefs != null) prefsSnapshot = (HashMap<String, Object>) prefs.getAll();
            buildMenuRows();
            // getExtras() must be non-null here and in buildMenuRows. For menuScreen 0,
            // buildMenuRows always adds the DeviceName row first, so index 0 exists and gets the
            // device's current username.
            if (rows != null && getIntent().getExtras().getInt("menuScreen") == 0) {
                if (rows.get(0) != null) {
                    rows.get(0).setTitle(currentDevice.username);
                }
            }
            adapter.notifyDataSetChanged();
            // The listener is set after the rows are rebuilt; the adapter calls back into this
            // activity through it.
            adapter.listener = null;
            adapter.listener = this;
        }
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Both static flags must be set for the zone-updated message to appear. They are reset
        // right after, so it shows once per detection-zone change even across later resumes.
        if (ActivitySetDetectionZones.maskChanged && PelvilorMaskingSurface.interacted) {
            // An account that is not signed in gets the demo-account dialog instead of the
            // confirmation.
            if (!((AccountInfo) ServiceLocator.getInstance()).isSignedIn()) {
                AppUtils.showDemoAccountDialog(ActivitySettingsNew.this);
            } else {
                AnalyticsLogger.logPopup("settings_det_zone_update_p");
                showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.zone_updated),
                        AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.new_detection_zone_active), 4);
            }
            ActivitySetDetectionZones.maskChanged = false;
            PelvilorMaskingSurface.interacted = false;
        }
        startStream("events", settingsManager);
    }

    /**
     * Rebuilds the whole snapshot whatever key changed, but does not repaint; rows show the new
     * value at the next adapter refresh.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (prefs != null) prefsSnapshot = (HashMap<String, Object>) prefs.getAll();
    }

    /**
     * Appends the alert section: the alert on/off row and alert type always, analytics trigger and
     * rule rows under extra account conditions, the schedule row for accounts that are not
     * LimitedAccountInfo, and the two gap choice rows only when their keys already exist in prefs.
     */
    public final void buildAlertRows() {
        rows.add(new SettingRow(getString(R.string.alert_state), 1, "alert_state", null, null, 0));
        rows.add(new SettingRow(getString(R.string.alert_type), 3, "alert_type", alertTypeLabels, alertTypeValues, 6));
        AccountInfo accountInfo = (AccountInfo) ServiceLocator.getInstance();
        // The trigger and rules rows need all three: an account that is not a LimitedAccountInfo,
        // a shared device, and the permission flag on AccountManager.instance.
        if (!(accountInfo instanceof LimitedAccountInfo) && currentDevice.shared
                && AccountManager.instance.rekognitionAllowed) {
            rows.add(new SettingRow(getString(R.string.alert_trigger), 3, "analytics_alerts", null, null, 0,
                    new ClickHandler(this, 1)));
            rows.add(new SettingRow(getString(R.string.alert_rules), 3, null, null, null, 0,
                    new ClickDispatcher(this, 0)));
        }
        AccountInfo scheduleAccountInfo = (AccountInfo) ServiceLocator.getInstance();
        if (!(scheduleAccountInfo instanceof LimitedAccountInfo)) {
            // On click this row shows a dialog of style 3, fetches the alert-category schedules,
            // and opens DaySchedulingActivity with categoryFilterKey 1 only after the fetch
            // succeeds. The fetched map is not passed on.
            rows.add(new SettingRow(getString(R.string.alert_schedule_upper), 3, null, null, null, 0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivitySettingsNew.this.showDialog("", "", 3);
                            ScheduleView callback = new ScheduleView() {
                                @Override
                                public void showSchedules(Map<Integer, List<ScheduleEntry>> schedules) {
                                    ActivitySettingsNew.this.dismissDialog();
                                    ActivitySettingsNew.this.startActivity(new Intent(ActivitySettingsNew.this,
                                            DaySchedulingActivity.class).putExtra("categoryFilterKey", 1));
                                }

                                @Override
                                public void showError(String message) {
                                    // On failure the progress dialog is replaced by an error
                                    // dialog holding the message, and no activity is started.
                                    ActivitySettingsNew.this.showDialog(
                                            ActivitySettingsNew.this.getString(R.string.error), message, 0);
                                }

                                @Override
                                public void refreshView() {
                                }

                                @Override
                                public void hideProgress() {
                                }

                                @Override
                                public void showMessage(String status) {
                                }
                            };
                            // A new ScheduleManager is made on every click; its results come back
                            // through the callback above.
                            new ScheduleManager(callback, currentDevice,
                                    SchedulingFilters.CategoryFilter.CATEGORY_FILTER_ALERTS).fetchSchedules();
                        }
                    }));
        }
        // Checked with prefs.contains and not the snapshot, so the row appears only if the key was
        // already saved for this device.
        if (prefs.contains("minTimeBetweenNotifications")) {
            rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.min_gap_between_notifications),
                    3, "minTimeBetweenNotifications", delayLabels, delayValues, 6));
        }
        if (prefs.contains("minTimeBetweenEmails")) {
            rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.min_gap_between_emails),
                    3, "minTimeBetweenEmails", notifyGapLabels, notifyGapValues, 6));
        }
    }

    /**
     * Plain factory for the six-argument SettingRow, with no subtitle and no click listener.
     */
    public SettingRow createRow(String title, int type, String key, String[] labels, Object[] values, int flags) {
        return new SettingRow(title, type, key, labels, values, flags);
    }

    /**
     * Plain factory for the SettingRow that carries a subtitle.
     */
    public SettingRow createRowWithSubtitle(String title, int type, String key, String[] labels, Object[] values,
                                            int flags, String subtitle) {
        return new SettingRow(title, type, key, labels, values, flags, subtitle);
    }

    /**
     * Fills rows for the screen named by the intent's "menuScreen" extra, using prefs.contains to
     * leave out rows whose keys this device never saved. On navigation rows the flags value equals
     * the case here that builds the sub-screen (1 account, 3 about, 4 screen dimmer, 5 developer,
     * 7 and 8); choice rows use 6, the case that lists options. The adapter reads flags through
     * getIconRes.
     */
    public final void buildMenuRows() {
        // Clears in place so the adapter's list object stays the same; any case that adds nothing
        // leaves an empty list.
        rows.clear();
        switch (getIntent().getExtras().getInt("menuScreen")) {
            case 0:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.settings));
                String deviceName = currentDevice.username;
                // Always the first row on this screen; onResume depends on index 0 existing for
                // menuScreen 0.
                rows.add(new SettingRow(deviceName, 0, "DeviceName", null, null, 0));
                // Camera and detection rows appear only for a shared or local device; other
                // devices skip straight to the alert check below.
                if (currentDevice.shared || currentDevice.isLocalDevice()) {
                    // The camera-on toggle, keyed "sessionInProgress", appears only while the
                    // device is not loaded; persistValue sends its change as a schedule override.
                    if (!currentDevice.loaded) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.camera_on),
                                1, "sessionInProgress", null, null, 0));
                    }

                    // Legacy IP cameras and isCaModel devices get the RecordingModeSetting row;
                    // others get the plain list row only if "RecordOnMotionEnabled" exists in
                    // prefs.
                    if (currentDevice.isLegacyIpcam() || getDevice2().isCaModel()) {
                        rows.add(new RecordingModeSetting(ActivitySettingsNew.this));
                    } else {
                        if (prefs.contains("RecordOnMotionEnabled")) {
                            rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.recording_mode),
                                    3, "RecordOnMotionEnabled", recordModeLabels, recordModeValues, 6));
                        }
                    }

                    // For isDsModel devices that are not isDs7Model, a non-empty serial number
                    // selects NvrModeSetting. Without one, a plain "NVRMode" list row is used,
                    // whose value comes from getNvrMode.
                    if (getDevice2().isDsModel() && !getDevice2().isDs7Model()) {
                        if (getDevice2().getSerialNumber() != null && !getDevice2().getSerialNumber().isEmpty()) {
                            rows.add(new NvrModeSetting(ActivitySettingsNew.this));
                        } else {
                            rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.video_quality),
                                    3, "NVRMode", resolutionLabels, resolutionValues, 6,
                                    AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.video_quality_info_standalone)));
                        }
                    }
                    // The live-quality row needs the same model checks and a non-empty serial
                    // number; without a serial there is no live-quality row at all.
                    if (getDevice2().isDsModel() && !getDevice2().isDs7Model()) {
                        if (getDevice2().getSerialNumber() != null && !getDevice2().getSerialNumber().isEmpty()) {
                            rows.add(new LiveQualitySetting(ActivitySettingsNew.this));
                        }
                    }
                    // The stills row opens sub-screen 8 and the analytics row below opens
                    // sub-screen 7; both are limited to isDsModel or isCaModel devices.
                    if ((getDevice2().isDsModel() || getDevice2().isCaModel())) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills),
                                3, null, null, null, 8));
                    }
                    if ((getDevice2().isDsModel() || getDevice2().isCaModel())) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.britetor_analytics),
                                3, null, null, null, 7));
                    }


                    // The bit-rate choice appears only on isDsModel devices in NVR mode 0 that
                    // have "VideoQuality" saved.
                    if (getDevice2().isDsModel()
                            && prefs.contains("VideoQuality")
                            && getDevice2().getNvrMode() == 0) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.bit_rate),
                                3, "VideoQuality", bitrateLabels, bitrateValues, 6,
                                AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.for_higher_quality_contact_installer)));
                    }

                    if (prefs.contains("AudioEnabled")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.sound_on),
                                1, "AudioEnabled", null, null, 0));
                    }



                    if (prefs.contains("FrontFacingCamera")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.switch_camera),
                                3, "FrontFacingCamera", cameraFaceLabels, cameraFaceValues, 6));
                    }

                    // The subtitle comes from another stored preference string through
                    // AppUtils.getPreferenceString, with "" when that key is missing.
                    if (prefs.contains("MuteAudio")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.mute_audio),
                                1, "MuteAudio", null, null, 0,
                                AppUtils.getPreferenceString("iOSVersion", prefs, "")));
                    }

                    if (prefs.contains("StillsOnly")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills_mode),
                                1, "StillsOnly", null, null, 0));
                    }
                    if (prefs.contains("StillImageInterval")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills_interval),
                                3, "StillImageInterval", stillIntervalLabels, stillIntervalValues, 6));
                    }

                    if (prefs.contains("TorchStatus")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.torch),
                                1, "TorchStatus", null, null, 0));
                    }

                    if (prefs.contains("OrientationLock")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.lock_orientation_while_recording),
                                1, "OrientationLock", null, null, 0));
                    }

                    if (prefs.contains("CameraFocusMode")) {
                        // This title is a fixed string, not a localized resource.
                        rows.add(new SettingRow("Focus mode",
                                3, "CameraFocusMode", focusLabels, focusValues, 6));
                    }
                    // Added for every shared or local device; the click listener decides what
                    // scheduling screen opens.
                    rows.add(new SettingRow(getString(R.string.camera_schedule_upper), 3, null, null, null, 0,
                            new CameraSchedulingClickListener(ActivitySettingsNew.this)));

                    // Both rows depend on the account's supportsPtz() answer, not on the device
                    // model.
                    if (((AccountInfo) ServiceLocator.getInstance()).supportsPtz()) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.ptz_controls),
                                1, "PTZEnabled", null, null, 0));
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.two_way_audio),
                                1, "TalkbackEnabled", null, null, 0));
                    }

                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.motion_detection_capitalised),
                            0, null, null, null, 0));

                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.sensitivity_threshold),
                            3, null, null, null, 0, new StartThresholdClickListener(ActivitySettingsNew.this)));
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.detection_zones),
                            3, null, null, null, 0,
                            new DetectionZonesClickListener(ActivitySettingsNew.this)));

                    // The alarm output toggle and its schedule need isDsModel and isHikvisionModel
                    // true and isOnvifModel false. The gap and length choices inside also need
                    // their keys in prefs. The developer screen uses the same three-part check for
                    // its trigger rows.
                    if (getDevice2().isDsModel() && getDevice2().isHikvisionModel() && !getDevice2().isOnvifModel()) {
                        rows.add(new SettingRow(getString(R.string.camera_alarm_output),
                                1, "alarm_state", null, null, 0));
                        rows.add(new SettingRow(getString(R.string.alarm_schedule_upper),
                                3, null, null, null, 0,
                                new AlarmSchedulingClickListener(ActivitySettingsNew.this)));
                        if (prefs.contains("minTimeBetweenAlarmOutputTrigger")) {
                            rows.add(new SettingRow(getString(R.string.min_gap_between_alarm_output),
                                    3, "minTimeBetweenAlarmOutputTrigger", alarmGapLabels, alarmGapValues, 6));
                        }
                        if (prefs.contains("AlarmOutputLength")) {
                            rows.add(new SettingRow(getString(R.string.alarm_length),
                                    3, "AlarmOutputLength", alarmLengthLabels, alarmLengthValues, 6));
                        }
                    }

                    // The sound detection header, toggle and threshold row appear together, all
                    // keyed on "enableSoundDetection" being saved.
                    if (prefs.contains("enableSoundDetection")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.sound_detection_capitalised),
                                0, null, null, null, 0));
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.enable_sound_detection),
                                1, "enableSoundDetection", null, null, 0));
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.sound_sensitivity_threshold),
                                3, null, null, null, 0, new StartThresholdAltClickListener(ActivitySettingsNew.this)));
                    }
                }

                // The header text depends on supportsPtz(); the rows under it come from
                // buildAlertRows. Hidden devices get this section even when not shared or local.
                if (currentDevice.isHidden() || getDevice2().isShared() || getDevice2().isLocalDevice()) {

                    if (((AccountInfo) ServiceLocator.getInstance()).supportsPtz()) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.alerts_motion_detected),
                                0, null, null, null, 0));
                    } else {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.alerts_motion),
                                0, null, null, null, 0));
                    }
                    buildAlertRows();
                }

                // A device that is neither shared nor local logs the session out and stops here,
                // leaving the rows built so far; nothing from the sections below is added.
                if (!getDevice2().isShared() && !getDevice2().isLocalDevice()) {
                    ServiceLocator.getInstance().logout(ActivitySettingsNew.this);
                    break;
                }
                // The status header appears when either offline key exists, and each toggle
                // appears only for its own key.
                if (getDevice2().isLocalDevice()
                        && (prefs.contains("notificationWhenOffline")
                        || prefs.contains("emailWhenOffline"))) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.alerts_camera_status),
                            0, null, null, null, 0));
                    if (prefs.contains("notificationWhenOffline")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.send_push_notifications),
                                1, "notificationWhenOffline", null, null, 0));
                    }
                    if (prefs.contains("emailWhenOffline")) {
                        rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.send_alert_emails),
                                1, "emailWhenOffline", null, null, 0));
                    }
                }

                // The video quality header depends on "VideoQualityWiFi" alone, so the resolution
                // row below can appear without a header when only "AndroidEncoderResolution" is
                // saved.
                if (prefs.contains("VideoQualityWiFi")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.video_quality_capitalised),
                            0, null, null, null, 0));
                }
                if (prefs.contains("AndroidEncoderResolution")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.video_resolution),
                            3, "AndroidEncoderResolution", wifiResolutionLabels, wifiResolutionValues, 6,
                            getString(R.string.activity_settings_wifi_video_quality_text)));
                }
                if (prefs.contains("VideoQualityWiFi")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.wifi_video_quality),
                            3, "VideoQualityWiFi", wifiQualityLabels, wifiQualityValues, 6,
                            getString(R.string.activity_settings_wifi_video_quality_text)));
                }
                if (prefs.contains("WiFiUsageLimit")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.set_data_limit),
                            3, "WiFiUsageLimit", dataLimitLabels, dataLimitValues, 6,
                            getString(R.string.activity_settings_set_data_limit_text)));
                }
                if (prefs.contains("RolloverDateWiFi")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.month_rollover_date),
                            3, "RolloverDateWiFi", monthDayLabels, monthDayValues, 6,
                            getString(R.string.activity_settings_month_rollover_date_text)));
                }

                if (prefs.contains("AllowMobileData")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.allow_cellular_data),
                            1, "AllowMobileData", null, null, 0));
                }
                if (prefs.contains("VideoQualityCellular")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.cellular_video_quality),
                            3, "VideoQualityCellular", cellularQualityLabels, cellularQualityValues, 6,
                            getString(R.string.activity_settings_cellular_video_quality_text)));
                }
                if (prefs.contains("3GUsageLimit")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.cellular_data_limit),
                            3, "3GUsageLimit", cellularLimitLabels, cellularLimitValues, 6));
                }
                if (prefs.contains("RolloverDate")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.cellular_rollover_date),
                            3, "RolloverDate", cellularMonthDayLabels, cellularMonthDayValues, 6));
                }
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.general_capitalised),
                        0, null, null, null, 0));
                if (prefs.contains("DeviceDetails")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.device_details),
                            2, "DeviceDetails", null, null, 0));
                }
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.account),
                        3, null, null, null, 1));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.about),
                        3, null, null, null, 3));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.advanced_capitalised),
                        0, null, null, null, 0));
                if (prefs.contains("NoNetworkBehaviour")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.lost_connection_preferences),
                            3, "NoNetworkBehaviour", lostConnectionLabels, lostConnectionValues, 6,
                            getString(R.string.activity_settings_no_connection_behaviour)));
                }
                // Needs both the device's supportsLowLatency() and a saved "LowLatencyViewing"
                // key; the title is a fixed string.
                if(getDevice2().supportsLowLatency() && prefs.contains("LowLatencyViewing")) {
                    rows.add(new SettingRow("Low Latency Viewing",
                            1, "LowLatencyViewing", null, null, 0));
                }
                // A navigation row with flags 4, pointing at the screen-dimmer case, shown only
                // when "ScreenDimmer" is saved.
                if (prefs.contains("ScreenDimmer")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.screen_dimmer),
                            3, null, null, null, 4));
                }
                // The developer row, flags 5, is always added, unlike the dimmer row above it.
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.developer),
                        3, null, null, null, 5));
                break;
            // The account sub-screen: an empty header row, then up to three value rows, each only
            // if its key is saved.
            case 1:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.account));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                if (prefs.contains("accountShownInSettings")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.account),
                            2, "accountShownInSettings", null, null, 0));
                }
                if (prefs.contains("DeviceName")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.device_name),
                            2, "DeviceName", null, null, 0));
                }
                if (prefs.contains("DeviceNumber")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.device_number),
                            2, "DeviceNumber", null, null, 0));
                }
                break;
            // The usage screen rows carry no key, so they have no stored value to show.
            case 2:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.usage));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.monthly_totals),
                        0, null, null, null, 0));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.cellular_data_usage),
                        2, null, null, null, 0));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.wifi_data_usage),
                        2, null, null, null, 0));
                break;
            // The about screen. Legacy IP cameras get two custom items, both keyed "Version";
            // other devices get a plain version row only when "Version" is saved.
            case 3:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.about));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                if (currentDevice.isLegacyIpcam()) {
                    SettingsValueItem versionItem = new SettingsValueItem(ActivitySettingsNew.this, AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.version),
                            2, "Version", null, null, 0);
                    rows.add(versionItem);
                    SettingsSecondValueItem cloudIdItem = new SettingsSecondValueItem(ActivitySettingsNew.this, AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.cloud_id),
                            2, "Version", null, null, 0);
                    rows.add(cloudIdItem);
                } else if (prefs.contains("Version")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.version),
                            2, "Version", null, null, 0));
                }
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.copyrights),
                        4, null, null, null, 0,
                        this.getResources().getString(R.string.copyrights)));
                break;
            // The screen-dimmer screen. The trailing explanatory text is added only together with
            // the "UnDimOnMovement" toggle.
            case 4:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.screen_dimmer));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                if (prefs.contains("ScreenDimmer")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.time_delay),
                            3, "ScreenDimmer", dimmerLabels, dimmerValues, 6,
                            getString(R.string.activity_settings_time_delay_text)));
                }
                if (prefs.contains("UnDimOnMovement")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.bright_on_movement),
                            1, "UnDimOnMovement", null, null, 0));
                    rows.add(new SettingRow(null, 4, null, null, null, 0,
                            getString(R.string.activity_settings_screen_dimmer_text)));
                }
                break;
            // The developer screen. "MotionBoost" and "ReducedMotionCutoff" rows are added even if
            // their keys are not saved; isEnabled then finds no Boolean in the snapshot and
            // returns false.
            case 5:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.developer));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                if (prefs.contains("PrioritiseLiveOverChunks")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.prioritise_live_stream),
                            1, "PrioritiseLiveOverChunks", null, null, 0));
                }
                if (prefs.contains("DeleteWhenDiskFull")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.delete_old_data_when_disk_full),
                            1, "DeleteWhenDiskFull", null, null, 0));
                }
                if (prefs.contains("AutoSensitivityAdjust")) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.auto_sensitivity_adjust),
                            1, "AutoSensitivityAdjust", null, null, 0));
                }
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.motion_boost),
                        1, "MotionBoost", null, null, 0));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.reduced_motion_cutoff),
                        1, "ReducedMotionCutoff", null, null, 0));

                if (getDevice2().isDsModel() && getDevice2().isHikvisionModel() && !getDevice2().isOnvifModel()) {
                    rows.add(new SettingRow(getString(R.string.trigger_type),
                            3, "trigger_type", triggerLabels, triggerValues, 6,
                            getString(R.string.select_which_trigger_events)));
                    rows.add(new SettingRow(getString(R.string.trigger_schedule_upper),
                            3, null, null, null, 0,
                            new ScheduleClickListener(ActivitySettingsNew.this)));
                }
                break;
            // The option-list screen. With no pending row, each pending label becomes a row with
            // type 5 and flags -1, and no key or values; otherwise the ChoiceSetting builds its
            // own option rows.
            case 6:
                if (pendingSettingsRow == null) {
                    for (int j = 0; j < pendingLabels.length; j++) {
                        rows.add(new SettingRow(pendingLabels[j],
                                5, null, null, null, -1));
                    }
                } else {
                    rows.addAll(((ChoiceSetting) pendingSettingsRow).buildOptions(this));
                }
                // A closing text row with null title and subtitle ends the option list.
                rows.add(new SettingRow(null, 4, null, null, null, 0));
                // pendingHeader must be set before this screen is built;
                // AccountManager.instance.truncate limits it to 20 characters.
                titleView.setText(AccountManager.instance.truncate(pendingHeader, 20));
                break;

            // The analytics sub-screen. Blank type-0 rows space out the AnalyticsSetting row and
            // the explanatory text.
            case 7:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.britetor_analytics));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                rows.add(new AnalyticsSetting(ActivitySettingsNew.this));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                rows.add(new SettingRow("", 4, null, null, null, 0,
                        AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.britetor_new_feature)));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                // The optimise toggle and its note appear only in NVR mode 1, and it shares the
                // "SuperzoomEnabled" key with the stills screen below.
                if (currentDevice.getNvrMode() == 1) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.britetor_optimise_analytics),
                            1, "SuperzoomEnabled", null, null, 0));
                    rows.add(new SettingRow("", 0, null, null, null, 0));
                    rows.add(new SettingRow("", 4, null, null, null, 0,
                            AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.britetor_optimise_mainstream)));
                }
                break;

            // The stills sub-screen: the "stills_enabled" toggle, a server key that persistValue
            // sends through updateCameraSettings, then explanatory text.
            case 8:
                titleView.setText(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills_enabled),
                        1, "stills_enabled", null, null, 0));
                rows.add(new SettingRow("", 0, null, null, null, 0));
                rows.add(new SettingRow("", 4, null, null, null, 0,
                        AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills_info)));
                rows.add(new SettingRow("", 0, null, null, null, 0));

                if (currentDevice.getNvrMode() == 1) {
                    rows.add(new SettingRow(AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills_optimise),
                            1, "SuperzoomEnabled", null, null, 0));
                    rows.add(new SettingRow("", 0, null, null, null, 0));
                    rows.add(new SettingRow("", 4, null, null, null, 0,
                            AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.stills_optimise_mainstream)));
                }

                break;

            // Unknown menuScreen values leave rows empty and the title unchanged.
            default:
                break;
        }
    }

    /**
     * Sends every key changed since the last send. It first stamps "LastSetBy" with the manager's
     * device name, commits it (and any other pending edits), then copies the list into an array
     * for sendSettings. Example: after changing "AudioEnabled" and "MuteAudio", the keys sent are
     * ["AudioEnabled", "MuteAudio", "LastSetBy"]; with no changes only ["LastSetBy"] is sent.
     */
    public void saveChangedKeys() {
        if (changedKeys == null) {
            changedKeys = new ArrayList<>();
        }
        prefsEditor.putString("LastSetBy", settingsManager.getDeviceName()).commit();
        changedKeys.add("LastSetBy");

        String[] keys = new String[changedKeys.size()];
        for (int i = 0; i < changedKeys.size(); i++) {
            keys[i] = changedKeys.get(i);
        }
        settingsManager.sendSettings(keys);
        // Reset to null so the next persistValue starts a fresh list; keys changed after this call
        // wait for the next send.
        changedKeys = null;
    }


    /**
     * A row backed by one preference key. It is an inner class because it reads and writes the
     * activity's currentDevice, prefs, prefsEditor, prefsSnapshot and changedKeys. type is
     * returned by getCurrentValue and flags by getIconRes; options and optionValues must line up
     * by index for getDescription.
     */
    public class SettingRow implements SettingItem {
        public String title;
        public int flags;
        public int type;
        public String subtitle;
        public String key;
        public String[] options;
        public Object[] optionValues;
        public View.OnClickListener clickListener;

        //SettingRow to display a choice value
        @Deprecated
        public SettingRow(String t, int type, String k, String[] labels, Object[] values, int flags) {
            // Labels and values are kept only when non-null; rows built without them show raw
            // String or Integer values in getDescription.
            title = t;
            key = k;
            this.flags = flags;
            this.type = type;
            if (labels != null) options = labels;
            if (values != null) optionValues = values;
        }

        //SettingRow to display a subtitle value
        @Deprecated
        public SettingRow(String t, int type, String k, String[] labels, Object[] values, int flags, String subtitle) {
            title = t;
            key = k;
            this.flags = flags;
            this.type = type;
            this.subtitle = subtitle;
            if (labels != null) options = labels;
            if (values != null) optionValues = values;
        }

        //SettingRow to call some click listener
        @Deprecated
        public SettingRow(String title, int type, String key, String[] labels, Object[] values, int flags, View.OnClickListener listener) {
            // This form stores no labels or values, so getEntries and getEntryValues return null
            // for click-listener rows.
            this.title = title;
            this.key = key;
            this.flags = flags;
            this.type = type;
            this.clickListener = listener;
        }


        /**
         * Non-null only for rows built with the listener constructor; the other constructors leave
         * it null.
         */
        @Override
        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        /**
         * Shows a warning dialog of style 10 when a schedule controls one of four keys. The flag
         * is read from ptzJson for "sessionInProgress", "trigger_type" and "alarm_state", and from
         * statusJson for "alert_state". A missing flag or JSON object throws inside the try and
         * leaves override false. The dialog only warns; persistValue still stores the value
         * afterward.
         */
        public void checkScheduleLock(String key) {
            if (key.contentEquals("sessionInProgress")) {
                boolean override = false;
                try {
                    override = currentDevice.ptzJson.getBoolean("recordingSchedule");
                } catch (Exception ex) {
                    ex.toString();
                }
                if (override) {
                    showDialog(getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule),
                            10);
                }
            } else if (key.contentEquals("alert_state")) {
                boolean override = false;
                try {
                    override = currentDevice.statusJson.getBoolean("alertSchedule");
                } catch (Exception ex) {
                    ex.toString();
                }
                if (override) {
                    showDialog(getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule),
                            10);
                }
            } else if (key.contentEquals("trigger_type")) {
                boolean override = false;
                try {
                    override = currentDevice.ptzJson.getBoolean("triggerTypeSchedule");
                } catch (Exception ex) {
                    ex.toString();
                }
                if (override) {
                    showDialog(getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule),
                            10);
                }

            } else if (key.contentEquals("alarm_state")) {
                boolean override = false;
                try {
                    override = currentDevice.ptzJson.getBoolean("alarmSchedule");
                } catch (Exception ex) {
                    ex.toString();
                }
                if (override) {
                    showDialog(getString(R.string.schedule), getString(R.string.setting_controlled_by_schedule),
                            10);
                }
            }
        }

        /**
         * Stores one value and pushes it where the key needs it, choosing the path by the value's
         * runtime type. Integer, Long, String and Float values go to prefs; Booleans go there
         * unless they are server keys. Config keys are also mirrored into capabilitiesJson and
         * sent with updateViewerSettings. Server keys are cleared from prefs and written to
         * configJson, then sent with updateCameraSettings. Any exception ends the method silently,
         * so later steps (commit, analytics event, changedKeys) are skipped.
         */
        public final void persistValue(String key, Object value) {
            try {
                // Runs first, so the schedule warning dialog appears before the value is written.
                checkScheduleLock(key);
                if (value instanceof Integer) {
                    prefsEditor.putInt(key, (Integer) value);
                    // "alert_type" is not a config key, so its Integer is split here into
                    // notificationAlerts and emailAlerts. Example: value 2 leaves notify 0 and
                    // sets email 1, and both are put into capabilitiesJson before the whole object
                    // is sent.
                    if (key.equals("alert_type")) {
                        JSONObject capabilitiesJson = currentDevice.capabilitiesJson;
                        Integer notify = 0;
                        Integer email = 0;

                        if ((Integer) value == 1) {
                            notify = 1;
                        } else if ((Integer) value == 2) {
                            email = 1;
                        } else if ((Integer) value == 3) {
                            notify = 1;
                            email = 1;
                        }
                        capabilitiesJson.put("notificationAlerts", notify);
                        capabilitiesJson.put("emailAlerts", email);
                        currentDevice.capabilitiesJson = capabilitiesJson;
                        // The JSON is copied through toString before the thread starts, so the
                        // thread sends this state even if capabilitiesJson is changed again
                        // meanwhile.
                        final JSONObject json = new JSONObject(capabilitiesJson.toString());

                        // Runs off the main thread; after updateViewerSettings it sends the device
                        // a "getconfig" task. Failures are swallowed and are not reported to the
                        // screen.
                        new Thread() {
                            public void run() {
                                try {
                                    AccountManager.instance.updateViewerSettings(currentDevice, json);
                                    AppUtils.sendCameraTaskCommand(currentDevice.serverAddress,
                                            currentDevice.deviceId, "getconfig");
                                } catch (Exception ex) {
                                    ex.toString();
                                }
                            }

                        }.start();

                    }
                    // An Integer config key such as "minTimeBetweenEmails" is written into
                    // capabilitiesJson as the number itself and sent the same way.
                    if (isConfigKey(key)) {
                        String[] h = resolutionLabels;
                        Objects.toString(value);
                        JSONObject configJson = currentDevice.capabilitiesJson;
                        configJson.put(key, value);
                        final JSONObject json = new JSONObject(configJson.toString());
                        currentDevice.capabilitiesJson = configJson;

                        new Thread() {
                            public void run() {
                                try {
                                    AccountManager.instance.updateViewerSettings(currentDevice, json);
                                    AppUtils.sendCameraTaskCommand(currentDevice.serverAddress,
                                            currentDevice.deviceId, "getconfig");
                                } catch (Exception ex) {
                                    String[] h = resolutionLabels;
                                    ex.toString();
                                }
                            }

                        }.start();
                    }
                }
                if (value instanceof Boolean) {

                    // isConfigKey and isServerKey share no key, so exactly one inner branch runs
                    // for any key that passes this test.
                    if (isConfigKey(key) || isServerKey(key)) {
                        if (isConfigKey(key)) {
                            prefsEditor.putBoolean(key, (Boolean) value);
                            JSONObject configJson = currentDevice.capabilitiesJson;
                            // Config Booleans are stored in prefs as Boolean but in
                            // capabilitiesJson as 1 or 0, the form isEnabled reads back with
                            // getInt.
                            configJson.put(key, ((Boolean) value ? 1 : 0));
                            final JSONObject json = new JSONObject(configJson.toString());
                            currentDevice.capabilitiesJson = configJson;

                            new Thread() {
                                public void run() {
                                    try {
                                        AccountManager.instance.updateViewerSettings(currentDevice, json);
                                        AppUtils.sendCameraTaskCommand(currentDevice.serverAddress,
                                                currentDevice.deviceId, "getconfig");
                                    } catch (Exception ex) {
                                        String[] h = resolutionLabels;
                                        ex.toString();
                                    }
                                }

                            }.start();
                        } else if (isServerKey(key)) {
                            // Server-key Booleans are not put into prefs. removeAlertKeys also
                            // stages removal of every server key already in prefs, and the commit
                            // below applies it; their state then lives in
                            // currentDevice.configJson.
                            removeAlertKeys();

                            // Only these three server keys are sent; the request body holds just
                            // the one key with 1 or 0, not the whole configJson.
                            if (key.equals("alarm_state")
                                    || key.equals("analytics_enabled")
                                    || key.equals("stills_enabled")) {
                                Integer enabled = 0;
                                if ((Boolean) value) {
                                    enabled = 1;
                                }
                                JSONObject configJson = currentDevice.configJson;
                                configJson.put(key, enabled);
                                currentDevice.configJson = configJson;
                                final JSONObject json = new JSONObject();
                                json.put(key, enabled);

                                new Thread() {
                                    public void run() {
                                        try {
                                            AccountManager.instance.updateCameraSettings(currentDevice, json);
                                            AppUtils.sendCameraTaskCommand(currentDevice.serverAddress,
                                                    currentDevice.deviceId, "getconfig");
                                        } catch (Exception ex) {
                                            String[] h = resolutionLabels;
                                            ex.toString();
                                        }
                                    }

                                }.start();
                            }
                        }
                    } else {
                        // Any other Boolean is stored in prefs. "sessionInProgress" additionally
                        // asks AccountManager for a schedule override with "r" and "1" for true or
                        // "0" for false, on a background thread.
                        prefsEditor.putBoolean(key, (Boolean) value);
                        if (key.contentEquals("sessionInProgress")) {
                            new Thread() {
                                public void run() {
                                    try {
                                        String resumeValue = "";
                                        if ((Boolean) value) {
                                            resumeValue = "1";
                                        } else {
                                            resumeValue = "0";
                                        }
                                        AccountManager.instance.getScheduleOverride(currentDevice, "r", resumeValue);

                                    } catch (Exception ex) {
                                        String[] h = resolutionLabels;
                                        ex.toString();
                                    }
                                }

                            }.start();
                        }
                    }
                }
                if (value instanceof Long) {
                    prefsEditor.putLong(key, (Long) value);
                }
                if (value instanceof String) {
                    if (isConfigKey(key) || isServerKey(key)) {
                        // Only a String under a server key reaches this path; removeAlertKeys runs
                        // before the send, as in the Boolean path.
                        if (!isConfigKey(key) && isServerKey(key)) {
                            String[] h = resolutionLabels;
                            value.toString();
                            removeAlertKeys();

                            // Maps the stored string to the integer sent to the server:
                            // "hikvision" gives 1, "pelvilor_and_hikvision" gives 2, and any other
                            // string gives 0.
                            if (key.equals("trigger_type")) {
                                Integer triggerType = 0;
                                if (((String) value).contentEquals("hikvision")) {
                                    triggerType = 1;
                                } else if (((String) value).contentEquals("pelvilor_and_hikvision")) {
                                    triggerType = 2;
                                }
                                JSONObject configJson = currentDevice.configJson;
                                configJson.put("trigger_type", triggerType);
                                currentDevice.configJson = configJson;
                                final JSONObject json = new JSONObject();
                                json.put("trigger_type", triggerType);

                                new Thread() {
                                    public void run() {
                                        try {
                                            AccountManager.instance.updateCameraSettings(currentDevice, json);
                                            AppUtils.sendCameraTaskCommand(currentDevice.serverAddress,
                                                    currentDevice.deviceId, "getconfig");
                                        } catch (Exception ex) {
                                            String[] h = resolutionLabels;
                                            ex.toString();
                                        }
                                    }

                                }.start();
                            }
                        }
                    } else {
                        String[] h = resolutionLabels;
                        value.toString();
                        // Strings under keys that are neither config nor server keys are stored as
                        // given, for example "Level4" under "VideoQualityWiFi".
                        prefsEditor.putString(key, (String) value);
                    }
                }
                if (value instanceof Float) {
                    prefsEditor.putFloat(key, (Float) value);
                }
                // One commit for all the staged edits above, including removals made by
                // removeAlertKeys.
                prefsEditor.commit();

                // analytics event for this row's setting
                String item = this.key;
                // The event uses this row's key, not the key argument, and reads the value back
                // from prefs after the commit. Server keys are no longer in prefs at this point,
                // so their value reads as the "" default.
                String val = AppUtils.getPreferenceString(item, prefs, "");
                String user = prefs.getString("DeviceName", "");
                Bundle bundle = new Bundle();
                bundle.putString("item_name", item);
                bundle.putString("value", val);
                bundle.putString("destination", user);
                AnalyticsLogger.logEvent("settings", bundle);

                // remember the key so saveChangedKeys() can send it
                if (changedKeys == null) changedKeys = new ArrayList<String>();
                // The argument key is queued, so setValue(String, Object) queues the key it was
                // given even when that differs from this row's key.
                changedKeys.add(key);
            } catch (Exception ex) {
                String[] h = resolutionLabels;
                ex.toString();
            }
        }

        /**
         * Stages a removal for every server key now in prefs; nothing changes on disk until the
         * editor is committed. It iterates prefs.getAll(), not prefsSnapshot, so it sees the
         * stored keys even if the snapshot is stale.
         */
        public final void removeAlertKeys() {
            for (String removeKey : prefs.getAll().keySet()) {
                if (isServerKey(removeKey)) {
                    prefsEditor.remove(removeKey);
                }
            }
        }

        /**
         * The four keys whose state persistValue keeps in currentDevice.configJson instead of
         * prefs. key must be non-null, as equals is called on it.
         */
        public boolean isServerKey(String key) {
            if (key.equals("analytics_enabled")
                    || key.equals("stills_enabled")
                    || key.equals("trigger_type")
                    || key.equals("alarm_state")) {
                return true;
            }
            return false;
        }

        /**
         * The seven keys mirrored into currentDevice.capabilitiesJson as integers; isEnabled
         * treats a stored 1 as on. key must be non-null here too.
         */
        public boolean isConfigKey(String key) {
            if (key.equals("alert_state") ||
                    key.equals("alerts_motion_detected") ||
                    key.equals("minTimeBetweenEmails") ||
                    key.equals("notificationAlerts") ||
                    key.equals("minTimeBetweenNotifications") ||
                    key.equals("emailAlerts") ||
                    key.equals("Alert Schedule")) {
                return true;
            }
            return false;
        }


        /**
         * Only reports the checkbox's current state; nothing is stored.
         */
        @Override
        public boolean onItemChecked(CheckBox checkBox, int index) {
            return checkBox.isChecked();
        }

        /**
         * Always returns false and stores nothing.
         */
        @Override
        public boolean onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            return false;
        }

        /**
         * Uses this row's own key; both setValue forms end in persistValue.
         */
        @Override
        public void setValue(Object object) {
            persistValue(key, object);
        }

        @Override
        public void setValue(String key, Object value) {
            persistValue(key, value);

        }

        /**
         * "NVRMode" is answered from the device, other keys from capabilitiesJson when present
         * there, then from prefsSnapshot, and null when neither holds the key.
         */
        @Override
        public Object getCurrentValueObject() {
            if (key.equals("NVRMode")) {
                return currentDevice.getNvrMode();
            }
            if (currentDevice.capabilitiesJson.has(key)) {
                return currentDevice.capabilitiesJson.opt(key);
            } else {
                if (prefsSnapshot.containsKey(key)) {
                    return prefsSnapshot.get(key);
                } else {
                    return null;
                }
            }
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String getSummary() {
            return subtitle;
        }

        /**
         * Builds the text shown for the row's value. The source is capabilitiesJson if it has the
         * key, else prefsSnapshot. "analytics_alerts" is answered from configJson: 1 shows the
         * analytics text, anything else (including missing, read as 0) the motion text. Rows
         * without options show a String or Integer as is. Rows with options show the label whose
         * value matches, or "" if none does. Example: "StillImageInterval" = 300 matches index 8
         * and shows the 5-minute label.
         */
        @Override
        public String getDescription() {
            Object object;
            if (currentDevice.capabilitiesJson.has(key)) {
                object = currentDevice.capabilitiesJson.opt(key);
            } else {
                object = prefsSnapshot.get(key);
            }

            if ("analytics_alerts".equals(key)) {
                if (currentDevice.configJson.optInt("analytics_alerts") == 1) {
                    return AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.analytics);
                } else {
                    return AppUtils.getLocalizedString(ActivitySettingsNew.this, R.string.motion);
                }
            }

            // With no usable options, only String and Integer values return here; other types fall
            // through to the checks below.
            if (optionValues == null || options == null || optionValues.length < 1) {
                if (object instanceof String) {
                    return (String) object;
                } else if (object instanceof Integer) {
                    return Integer.toString((Integer) object);
                }
            }

            if (object instanceof String) {
                for (int i = 0; i < optionValues.length; i++) {
                    // Each option value is cast to String, so a String-valued key needs String
                    // option values, as in wifiQualityValues.
                    if (((String) object).equals((String) optionValues[i])) {
                        return options[i];
                    }
                }
            } else if (object instanceof Integer) {
                for (int i = 0; i < optionValues.length; i++) {
                    // Each option value is cast to Integer and unboxed, so an Integer-valued key
                    // needs Integer option values, as in delayValues.
                    if (((Integer) object).intValue() == (Integer) optionValues[i]) {
                        return options[i];
                    }
                }
            } else if (object instanceof Boolean) {
                if ("LiveVideoQuality".equals(key)) {
                    return (Boolean) object ? options[1] : options[0];
                } else {
                    // Ordinary Boolean rows show options[0] for true, which is why
                    // cameraFaceValues and recordModeValues list true first.
                    return (Boolean) object ? options[0] : options[1];
                }
            }

            return "";
        }

        @Override
        public String[] getEntries() {
            return options;
        }

        @Override
        public Object[] getEntryValues() {
            return optionValues;
        }

        /**
         * Writes only when the snapshot already holds a Boolean for the key, and commits at once.
         * The key is not added to changedKeys, so saveChangedKeys does not send it.
         */
        @Override
        public void setChecked(boolean checked) {
            if (prefsSnapshot.get(key) instanceof Boolean) {
                prefsEditor.putBoolean(key, checked);
                prefsEditor.commit();
            }
        }

        /**
         * On/off state for toggle rows. Config keys are on when capabilitiesJson holds the int 1,
         * server keys when configJson holds 1, and other keys when the snapshot holds Boolean
         * true. A missing key makes getInt throw, which returns false. Example: "alert_state"
         * stored as 1 is on; 0 or absent is off.
         */
        @Override
        public boolean isEnabled() {
            if (isConfigKey(key) || isServerKey(key)) {
                if (isConfigKey(key)) {
                    JSONObject configJson = currentDevice.capabilitiesJson;
                    try {
                        Integer value = configJson.getInt(key);
                        if (value.equals(1)) {
                            return true;
                        }
                    } catch (Exception ex) {
                        String[] h = resolutionLabels;
                        ex.toString();
                        return false;
                    }
                } else if (isServerKey(key)) {
                    JSONObject configJson = currentDevice.configJson;
                    try {
                        Integer value = configJson.getInt(key);
                        if (value.equals(1)) {
                            return true;
                        }
                    } catch (Exception ex) {
                        String[] h = resolutionLabels;
                        ex.toString();
                        return false;
                    }
                }
            } else {
                Object value = prefsSnapshot.get(key);
                if (value instanceof Boolean) {
                    if (value.equals(true)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public SharedPreferences getPreferences() {
            return prefs;
        }

        /**
         * Returns the row's type code, not a stored setting value.
         */
        @Override
        public int getCurrentValue() {
            return this.type;
        }

        /**
         * Returns flags; on navigation rows this is the menuScreen case number, and on choice rows
         * 6.
         */
        @Override
        public int getIconRes() {
            return this.flags;
        }

    }
}
