/*
 * Static helpers shared across the app. They cover typefaces loaded from assets when the class
 * loads, and conversions between loosely typed preference or JSON values and Java primitives. They
 * also cover version and host checks, REST calls built from AccountManager's auth token, merging
 * server event and clip JSON into in-memory lists, timestamp-driven syncing of camera settings
 * with the cloud, and styling of battery, alert and progress views. Most state read and written
 * here is global: the AccountManager singleton, CacheOffsets, LoginSession and static flags on
 * ActivityCamera, plus the few static fields declared below. Every preference getter goes through
 * getPreferenceValue and then one of the toBoolean, toInt, toLong or toText converters, so a value
 * stored as one type can be read back as another. handleServerError calls resetAppData when the
 * server reports a dead session.
 */
package app.util;

import app.account.AccountManager;
import app.account.AccountPlan;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;
import app.account.CameraStream;
import app.account.DeviceInfo;
import app.account.ImageLoaderHolder;
import app.account.SessionCleanupThread;
import app.account.StatCounter;
import app.camera.tasks.CameraService;
import app.config.CacheOffsets;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.io.IoUtils;
import app.permission.PermissionUtils;
import app.poll.VideoCacheServer;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.ui.BaseCameraActivity;

import hikvision.setup.HikvisionXvrDevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityLogIn;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivityWebScreens;
import com.pelvilor.manythingviewer.Activities.ActivityWelcomeScreen;
import com.pelvilor.manythingviewer.Classes.PushRegistrar;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.utils.OpenSSLWrapper;
import com.pelvilor.utils.PreferenceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /*--------------------------------------
          Fields
    --------------------------------------*/
    public static boolean hasFreeSpace;
    public static long lastUpdateTime;
    /**
     * Time in milliseconds of the last real disk measurement in hasEnoughFreeSpace; starting at 0
     * makes the first call measure. hasFreeSpace holds that measurement's result and is what the
     * cached calls return.
     */
    public static long lastStorageCheck = 0;
    /**
     * Read by applyCloudSettingsJson, which casts it to ActivityCamera before forwarding the
     * server's live flag, so any object stored here must be an ActivityCamera or that call throws
     * ClassCastException; null turns the forwarding off.
     */
    public static LiveStateListener liveStateListener;
    public static long startTime = System.currentTimeMillis();
    public static int[] cachedValues = null;
    public static int cachedIndex = -1;
    /**
     * When true, addEventFromJson drops new events on the newest-first side; in-place updates of
     * the first event and appends at the tail still happen.
     */
    public static boolean insertDisabled = false;

    /**
     * These typefaces are built when the class is first loaded, so PelvilorApplication.appContext
     * must already be set before anything touches AppUtils. Otherwise class initialisation fails.
     */
    public static final Typeface walsheimRegular = Typeface.createFromAsset(PelvilorApplication.appContext.getAssets(), "fonts/GT-Walsheim/GT-Walsheim-Regular.otf");
    /**
     * Built by its own createFromAsset call on the same regular font file; getTypefaceForStyle
     * style 1 and the battery label in updateBatteryIcons read this field.
     */
    public static final Typeface walsheimRegularAlt = Typeface.createFromAsset(PelvilorApplication.appContext.getAssets(), "fonts/GT-Walsheim/GT-Walsheim-Regular.otf");
    public static final Typeface walsheimBold = Typeface.createFromAsset(PelvilorApplication.appContext.getAssets(), "fonts/GT-Walsheim/GT-Walsheim-Bold.otf");

    // defaults
    public static final Typeface defaultFont = walsheimRegular;
    /**
     * Both defaults alias the fields above rather than loading again, so getTypefaceForStyle
     * returns the same object for styles 0 and 3, and for styles 2 and 4.
     */
    public static final Typeface boldFont = walsheimBold;


    /*--------------------------------------
          Public Methods
    --------------------------------------*/
    public static String getAppLabel() {
        // A labelRes of 0 means the manifest label was given as literal text, which is read from
        // nonLocalizedLabel; otherwise the string resource is resolved for the current locale.
        ApplicationInfo applicationInfo = PelvilorApplication.appContext.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : PelvilorApplication.appContext.getString(stringId);
    }

    /** The oldest camera firmware the app installs on. */
    public static String getMinFirmwareVersion() {
        return "5.4.0";
    }


    /**
     * Base64.DEFAULT breaks the output into lines and ends it with a newline, so every newline is
     * stripped to give one continuous string; the encryption and its key handling live in
     * OpenSSLWrapper.
     */
    public static String encryptAes256Base64(String input, String key) {
        byte[] encrypted = OpenSSLWrapper.aes256Encrypt(input, key);
        String result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        result = result.replaceAll("\\n", "");
        return result;
    }


    /**
     * Find camera by it uid
     **/
    public static CameraDevice findDeviceByUid(String deviceUid) {
        CameraDevice device = null;

        // Linear scan of the account's device list; returns the first device whose deviceId equals
        // deviceUid, or null when the list is null, nothing matches, or deviceUid is null. Devices
        // with a null deviceId are skipped.
        if (AccountManager.instance.devices != null) {
            for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
                String uid = AccountManager.instance.devices.get(i).deviceId;

                if (uid != null && uid.equals(deviceUid)) {
                    device = AccountManager.instance.devices.get(i);
                    break;
                }
            }
        }

        return device;
    }


    /**
     * Mapped model codes to actual names
     */
    public static String getDeviceMarketingName() {
        // Build.MODEL is mapped through a fixed table of model codes; any code not in the table is
        // returned unchanged, and two codes share one name.
        String result = Build.MODEL;

        switch (result) {
            case "KFFOWI":
                result = "Fire";
                break;
            case "KFARWI":
                result = "Fire HD 6";
                break;
            case "KFASWI":
                result = "Fire HD 7";
                break;
            case "KFMEWI":
                result = "Fire HD 8";
                break;
            case "KFSAWA":
            case "KFSAWI":
                result = "Fire HDX 8.9";
                break;
            case "KFGIWI":
                result = "Kindle Fire HD 8";
                break;
            case "KFTBWI":
                result = "Kindle Fire HD 10";
                break;
        }


        return result;
    }


    /**
     * Get int resource constant. <br />
     *
     * @param varName  Constant name.
     * @param classRef Class in which search for constant.
     */
    public static int getIntConstant(String varName, Class<?> classRef) {
        int intValue = 0;

        try {
            // getDeclaredField finds only fields declared directly on classRef, not inherited
            // ones. For a static field the object passed to getInt is ignored. Every failure, such
            // as a missing, non-int or instance field, is swallowed and yields 0, so a result of 0
            // cannot be told apart from a real constant of 0.
            Field field = classRef.getDeclaredField(varName);
            intValue = field.getInt(field);
        } catch (Exception e) {
        }

        return intValue;
    }

    /**
     * Get Typeface for value
     *
     * @param value Typeface style value.
     * @return Actual Typeface.
     */
    public static Typeface getTypefaceForStyle(int value) {
        // Unknown style numbers, negatives included, fall through the switch and keep this regular
        // typeface, the same result as style 0.
        Typeface typeface = walsheimRegular;

        switch (value) {
            //style_0 : Default
            case 0:
                break;
            //style_1 : WalsheimRegular
            case 1:
                typeface = walsheimRegularAlt;
                break;
            //style_2 : WalsheimBold
            case 2:
                typeface = walsheimBold;
                break;
            //style_3 : DefaultFont,
            case 3:
                typeface = defaultFont;
                break;
            case 4:
                typeface = boldFont;
                break;
        }

        return typeface;
    }


    public static String getLocalizedString(Context context, int resourceId) {

        // The resource string is passed through the current service's localize call, a second
        // lookup layer on top of Android resources; a null context yields an empty string instead
        // of throwing.
        if (context != null) {
            return ServiceLocator.current().localize(context.getString(resourceId));
        } else {
            return "";
        }

    }

    public static String getPhoneUid() {
        // Reads the value written by savePhoneUid; an empty string comes back when none was saved.
        // initDefaultPreferences splits it on dots to derive the device number.
        return AccountManager.instance.prefs.getString("phoneUID", "");
    }

    public static void grantUriPermissionsForIntent(Uri uri, Intent intent) {
        // Each activity that can handle the intent gets read and write access to the uri, granted
        // by package name; call this before starting the intent, and revokeUriPermissions
        // withdraws the grants again.
        List<ResolveInfo> resInfoList = PelvilorApplication.appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            PelvilorApplication.appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static void handleServerError(BaseCameraActivity activity) {
        // Two passes over AccountManager's lastError. The first treats six authentication
        // messages, compared without case, as a dead session: all app data is wiped and, except on
        // the login screen, the current activity is replaced by the welcome screen. The second
        // shows any non-empty error in a dialog and then clears it.
        if ("Sorry, unknown email/password".equalsIgnoreCase(AccountManager.instance.lastError) ||
                "Unknown username/password".equalsIgnoreCase(AccountManager.instance.lastError) ||
                "Unknown user/password".equalsIgnoreCase(AccountManager.instance.lastError) ||
                "Facebook id is different".equalsIgnoreCase(AccountManager.instance.lastError) ||
                "Not authenticated".equalsIgnoreCase(AccountManager.instance.lastError) ||
                "no device for this phone".equalsIgnoreCase(AccountManager.instance.lastError)
        ) {
            resetAppData(activity);

            // On the login screen the activity stays open; any other activity is finished before
            // the welcome screen starts.
            if (!(activity instanceof ActivityLogIn)) {
                activity.finish();
                Intent welcomeIntent = new Intent(activity, ActivityWelcomeScreen.class);
                activity.startActivity(welcomeIntent);
            }
        }

        if (AccountManager.instance.lastError != null && !AccountManager.instance.lastError.isEmpty()) {
            // ActivityPelvilorActivity gets no dialog, yet lastError is still cleared below for
            // it.
            if (!(activity instanceof ActivityPelvilorActivity)) {
                String msg = AccountManager.instance.lastError;

                // Five of the six reset messages are swapped for localized strings; the sixth and
                // every other message are shown as the server sent them.
                if ("Sorry, unknown email/password".equalsIgnoreCase(msg)) {
                    msg = activity.getResources().getString(R.string.unknown_email_password);
                } else if ("Unknown username/password".equalsIgnoreCase(msg)) {
                    msg = activity.getResources().getString(R.string.unknown_username_password);
                }
                else if ("Unknown user/password".equalsIgnoreCase(msg)) {
                    msg = activity.getResources().getString(R.string.unknown_user_password);
                } else if ("Facebook id is different".equalsIgnoreCase(msg)) {
                    msg = activity.getResources().getString(R.string.facebook_id_is_different);
                } else if ("Not authenticated".equalsIgnoreCase(msg)) {
                    msg = activity.getResources().getString(R.string.not_authenticated);
                }

                activity.showDialog("", msg, 0);
            }
            // Clearing lastError makes the same error show only once across repeated calls.
            AccountManager.instance.lastError = null;
        }
    }

    public static boolean isCameraStreaming() {
        // True exactly when checkNetworkConnected last saw a cellular active network and the
        // camera's mobile data flag is off; both are static fields on ActivityCamera, so the
        // answer is only as fresh as their last update.
        if (ActivityCamera.cellularNetwork && !ActivityCamera.mobileDataAllowed) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSubscriptionActive() {
        return ServiceLocator.current().isActive();
    }

    public static boolean hasEnoughFreeSpace(Boolean recheck) {
        // recheck is a boxed Boolean and is unboxed here, so passing null throws
        // NullPointerException.
        if ((!recheck && System.currentTimeMillis() - lastStorageCheck < 300000)) {
            // if recheck false and last check less than 5 minutes ago, return free space amount from then.
            return hasFreeSpace;
        } else {
            // The timestamp moves before the measurement, so a measurement that fails still starts
            // a new five-minute window.
            lastStorageCheck = System.currentTimeMillis();
        }

        long availMegs = 0;
        try {
            File file = PelvilorApplication.appContext.getDir("pelvilorMeta", Context.MODE_PRIVATE);
            StatFs stat = new StatFs(file.getPath());
            // Block size times available blocks is multiplied as long, in bytes, then divided by
            // 1048576 and truncated to whole megabytes: 4096 bytes times 100000 blocks is
            // 409600000 bytes, or 390 MB.
            availMegs = (long) ((long) stat.getBlockSize() * stat.getAvailableBlocks() / (1024f * 1024f));
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a bad path; availMegs then stays 0, so
            // the result is false and is cached as such.
            e.toString();
        }

        // 250 MB is the threshold; the outcome is kept in hasFreeSpace for the cached path above.
        if (availMegs >= 250) {
            hasFreeSpace = true;
        } else {
            hasFreeSpace = false;
        }

        return availMegs >= 250;
    }

    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.isEmpty())
            return true;
        return false;
    }

    public static boolean isFreeMotionEvent(List<DeviceInfo> alertList, DeviceInfo info) {
        // Uses the event's position in alertList. With numOfFreeMotionEvents of 5, positions 0 to
        // 3 always give false and position 4 onward gives info.isHidden. An event missing from the
        // list has index -1, so it gives false whenever the limit is above 0.
        int itemIndex = alertList.indexOf(info);

        if (itemIndex + 1 < CacheOffsets.numOfFreeMotionEvents) {
            return false;
        } else {
            return info.isHidden;
        }
    }


    /**
     * Check if session key is valid host
     * Simple hostname or IP address or URL
     */
    public static boolean isValidHost(String hostNameOrUrl) {
        boolean isValid = true;

        String hostName = "";
        try {
            URL url = new URL(hostNameOrUrl);
            hostName = url.getHost();
        } catch (MalformedURLException e) {
            e.toString();
        }

        // try to check url
        if (hostName.contentEquals("")) {
            // Reached for non-URL input and also for URLs with an empty host, such as file URLs,
            // where the whole text is tested.
            isValid = hostNameOrUrl.contains(".");
        } else {
            isValid = hostName.contains(".");
        }


        return isValid;
    }


    /**
     * Check if host is local IPv4 network address
     */
    public static boolean isLinkLocalIpv4(String hostNameOrUrl) {
        String hostName = "";
        try {
            URL url = new URL(hostNameOrUrl);
            hostName = url.getHost();
        } catch (MalformedURLException e) {
            e.toString();
        }

        return hostName.toLowerCase().contains("169.254.");
    }

    /**
     * Check if host is local IPv6 network address
     */
    public static boolean isLinkLocalIpv6(String hostNameOrUrl) {
        String hostName = "";

        try {
            URL url = new URL(hostNameOrUrl);
            hostName = url.getHost();
        } catch (MalformedURLException e) {
            e.toString();
        }

        // URL.getHost keeps the square brackets of an IPv6 literal, which the substring test does
        // not mind; as with the IPv4 check, input without a scheme returns false.
        return hostName.toLowerCase().contains("fe80::");
    }


    /**
     * Check if device software version is allowed to set condition
     */
    public static boolean isVersionAtLeast(int major, int minor, int patch, String[] versionNumb) {
        // versionNumb is an already split version and needs three parts when major and minor match
        // the target. Major and minor compare as whole integers; only when both are equal is the
        // third part cut to its leading digits. So 5, 4 and 1-beta against 5.4.0 reads patch 1 and
        // returns true. Any parse failure or missing part returns false.
        boolean versionEligible = false;

        try {
            if (Integer.parseInt(versionNumb[0]) > major) {
                versionEligible = true;
            } else if (Integer.parseInt(versionNumb[0]) == major) {
                if (Integer.parseInt(versionNumb[1]) > minor) {
                    versionEligible = true;
                } else if (Integer.parseInt(versionNumb[1]) == minor) {
                    boolean foundDigit = true;
                    String digitsString = "";
                    String tailVersion = versionNumb[2];
                    int index = 0;
                    // Collects digits from the start of the third part and stops at the first
                    // non-digit; a third part starting with a non-digit leaves digitsString empty,
                    // so the parse below throws and the method returns false.
                    while (foundDigit && index < tailVersion.length()) {
                        try {
                            digitsString += Integer.parseInt(String.valueOf(tailVersion.charAt(index)));
                        } catch (NumberFormatException e) {
                            foundDigit = false;
                        }
                        index++;
                    }
                    int lastVersionDigits = Integer.parseInt(digitsString);
                    if (lastVersionDigits >= patch) {
                        versionEligible = true;
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
            versionEligible = false;
        }

        return versionEligible;
    }


    /**
     * Returns the app to a logged-out state: credentials dropped, stored settings and caches
     * wiped, in-memory device and account data emptied, installer branding reset and the stored
     * push registration id blanked. handleServerError calls it before sending the user to the
     * welcome screen.
     */
    public static void resetAppData(Context context) {
        // clear login session
        AccountManager.instance.email = null;
        AccountManager.instance.authToken = null;
        AccountManager.instance.password = null;

        HashMap<Integer, HttpURLConnection> connections = ApiClient.connections;
        // Session cleanup runs on its own thread, so this method carries on without waiting for
        // it.
        new SessionCleanupThread().start();

        //Clear remote camera settings
        CameraSettingsManager.remotePrefs().edit().clear().commit();

        // clear all settings
        AccountManager.instance.prefsEditor.clear();
        // commit writes synchronously, so the account preferences are gone from disk before the
        // in-memory fields below are cleared.
        AccountManager.instance.prefsEditor.commit();

        // clear caches
        // Make a call to the cache to remove any images that it has
        ImageLoader loader = ImageLoaderHolder.getImageLoader();
        loader.clearMemoryCache();

        // Make a call to the image loader to remove the images it keeps on disk
        ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
        imageLoader.clearDiskCache();

        int cacheServerStatus = VideoCacheServer.NONE;

        // remove cache from hdd
        try {
            // Removes two levels: each file inside every top-level cache folder, then the folder
            // itself. Delete results are ignored.
            for (File child : VideoCacheServer.getCacheRoot().listFiles()) {
                for (File child2 : child.listFiles()) child2.delete();

                child.delete();
            }
        } catch (FileNotFoundException e) {
            e.toString();
        }

        // applyRemoteSettings sets this again from the server's smartphoneCameraEnabled value.
        CacheOffsets.smartphoneCameraEnabled = false;


        AccountManager.instance.devices.clear();
        AccountManager.instance.visibleDevices.clear();
        AccountManager.instance.hiddenDeviceIds.clear();

        AccountManager.instance.accountsByUid.clear();

        AccountManager.instance.installerId = "";
        AccountManager.instance.installerEmail = "";
        AccountManager.instance.installerName = "";
        AccountManager.instance.installerPhone = "";
        AccountManager.instance.installerLogo = "";
        AccountManager.instance.managementType = "";
        AccountManager.instance.distributorId = "";
        // The two colours go back to fixed hex values, while the other installer and SSO fields
        // become empty.
        AccountManager.instance.primaryColour = "#40a5b4";
        AccountManager.instance.navColour = "#424143";
        AccountManager.instance.ssoState = "";
        AccountManager.instance.ssoCodeVerifier = "";
        AccountManager.instance.ssoProvider = "";
        AccountManager.instance.ssoRedirect = "";
        AccountManager.instance.ssoLabel = "";
        AccountManager.instance.installerInSubscriberAccount = Boolean.FALSE;

        ActivityCamera.lastEventTime = 0;
        ActivityCamera.streamingStarted = false;

        MetadataUploader.instance.clearQueues(true);


        PushRegistrar pr = new PushRegistrar(context, null, null);
        // A throwaway PushRegistrar stores an empty registration id for this context.
        pr.storeRegistrationId(context, "");

        ActivityWebScreens.clearDataOnStart = true;
    }

    public static boolean hasElapsed(long milliseconds, long startTime) {
        // True once at least the given number of milliseconds has passed since startTime: with
        // startTime 1000, a current time of 1500 and a limit of 500 it is already true.
        return (System.currentTimeMillis() - startTime >= milliseconds);
    }


    /**
     * Returns the stored value in its own boxed type, or null when the key is absent. getAll
     * supplies the type and the matching typed getter reads it again; the checks are separate ifs,
     * but each re-read keeps the type so only one applies. Types outside the five checked, such as
     * string sets, come back as getAll returned them.
     */
    public static Object getPreferenceValue(String key, SharedPreferences prefs) {
        Object value = null;

        Map<String, ?> fullStore = prefs.getAll();
        if (fullStore.containsKey(key)) {
            value = fullStore.get(key);
            if (value instanceof Integer) {
                value = prefs.getInt(key, 0);
            }
            if (value instanceof Boolean) {
                value = prefs.getBoolean(key, false);
            }
            if (value instanceof Long) {
                value = prefs.getLong(key, 0);
            }
            if (value instanceof String) {
                value = prefs.getString(key, "");
            }
            if (value instanceof Float) {
                value = prefs.getFloat(key, 0);
            }
        }

        return value;
    }

    public static void putPreferenceValue(String key, Object value, SharedPreferences.Editor prefsEditor) {
        // Only Integer, Boolean, Long, String and Float are written. A null, Double or any other
        // value writes nothing and raises no error, so a decimal from JSON must be a Float to be
        // saved.
        if (value instanceof Integer) {
            prefsEditor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            prefsEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            prefsEditor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            prefsEditor.putString(key, value.toString());
        } else if (value instanceof Float) {
            prefsEditor.putFloat(key, (Float) value);
        }
    }


    /**
     * A missing key gives false, and so does a stored value toBoolean cannot handle, since its
     * exception is caught here.
     */
    public static boolean getPreferenceBoolean(String key, SharedPreferences prefs) {
        boolean returnValue = false;

        try {
            returnValue = toBoolean(getPreferenceValue(key, prefs));
        } catch (Exception e) {
            e.toString();
        }

        return returnValue;
    }


    public static boolean getPreferenceBooleanOrDefault(String key, SharedPreferences prefs, boolean defaultValue) {
        boolean returnValue = false;

        try {
            // contains separates a missing key, which returns defaultValue, from a stored false. A
            // conversion error returns false, not defaultValue.
            if(prefs.contains(key)) {
                returnValue = toBoolean(getPreferenceValue(key, prefs));
            } else {
                returnValue = defaultValue;
            }
        } catch (Exception e) {
            e.toString();
        }

        return returnValue;
    }


    public static void applyRemoteSettings(JSONObject settings) throws JSONException {
        // Each key overwrites its CacheOffsets field only when present, so a partial payload keeps
        // the other current values. These two lengths use optInt, which turns a non-numeric value
        // into 0; the getInt, getBoolean and getString calls below throw JSONException instead,
        // leaving fields set before the failure updated and the rest untouched.
        CacheOffsets.motionSegmentSeconds = settings.has("chunkLengthInAlert") ? settings.optInt("chunkLengthInAlert") : CacheOffsets.motionSegmentSeconds;
        CacheOffsets.continuousSegmentSeconds = settings.has("chunkLengthInBC") ? settings.optInt("chunkLengthInBC") : CacheOffsets.continuousSegmentSeconds;

        CacheOffsets.numOfFreeMotionEvents = settings.has("numOfFreeMotionEvents") ? settings.getInt("numOfFreeMotionEvents") : CacheOffsets.numOfFreeMotionEvents;
        CacheOffsets.showUpdatePopup = settings.has("showUpdatePopup") ? settings.getBoolean("showUpdatePopup") : CacheOffsets.showUpdatePopup;
        CacheOffsets.hideUpdatePopupAfter = settings.has("hideUpdatePopupAfter") ? settings.getInt("hideUpdatePopupAfter") : CacheOffsets.hideUpdatePopupAfter;
        CacheOffsets.minAppVersion = settings.has("minAppVersion") ? settings.getString("minAppVersion") : CacheOffsets.minAppVersion;

        CacheOffsets.romAlertAdjustment = settings.has("romAlertAdjustment") ? settings.getInt("romAlertAdjustment") : CacheOffsets.romAlertAdjustment;
        CacheOffsets.continuousAlertAdjustment = settings.has("continuousAlertAdjustment") ? settings.getInt("continuousAlertAdjustment") : CacheOffsets.continuousAlertAdjustment;

        // Both offline flags arrive as integers; only 1 means true.
        CacheOffsets.emailWhenOffline = settings.has("emailWhenOffline") ? settings.getInt("emailWhenOffline") == 1 : CacheOffsets.emailWhenOffline;
        CacheOffsets.notificationWhenOffline = settings.has("notificationWhenOffline") ? settings.getInt("notificationWhenOffline") == 1 : CacheOffsets.notificationWhenOffline;


        CacheOffsets.maxLengthOfTalkbackAudio = settings.has("maxLengthOfTalkbackAudio") ? settings.getInt("maxLengthOfTalkbackAudio") : CacheOffsets.maxLengthOfTalkbackAudio;
        CacheOffsets.minGapBetweenTalkbackAudioPlayback = settings.has("minGapBetweenTalkbackAudioPlayback") ? settings.getInt("minGapBetweenTalkbackAudioPlayback") : CacheOffsets.minGapBetweenTalkbackAudioPlayback;

        CacheOffsets.clipsDomain = settings.has("clipsDomain") ? settings.getString("clipsDomain") : CacheOffsets.clipsDomain;

        settings.optBoolean("showWorkForPelvilorLink", false);

        // Unlike the fields above, these three fall back to false when the key is missing, so a
        // payload without them turns the features off.
        CacheOffsets.smartphoneCameraEnabled = settings.optBoolean("smartphoneCameraEnabled", false);
        CacheOffsets.ipcamDiscoveryEnabled = settings.optBoolean("ipcamDiscoveryEnabled", false);
        CacheOffsets.gatherApiMetrics = settings.optBoolean("gatherApiMetrics", false);
    }


    /**
     * Reads any stored type as an int through toInt: a stored 3.9 string gives 3 and a Float 2.5
     * rounds to 3. A missing key or unconvertible value gives 0.
     */
    public static int getPreferenceInt(String key, SharedPreferences prefs) {
        int returnValue = 0;

        try {
            returnValue = toInt(getPreferenceValue(key, prefs));
        } catch (Exception e) {
            e.toString();
        }

        return returnValue;
    }

    /**
     * Merges one server event into device.events, which keeps newer events at the front. isNewer
     * true prepends the event, or, if its id matches the first element, writes over that element;
     * isNewer false does the same at the tail. Only the end element is checked for a match, so an
     * id equal to a middle element is added again. A missing endt, id or alert, or uidd or
     * deviceid throws JSONException.
     */
    public static void addEventFromJson(JSONObject event, CameraDevice device, AccountPlan smx, boolean isNewer) throws Exception {
        // device.events must be an ArrayList. The cast runs before the null checks, so a null
        // device fails here.
        ArrayList<DeviceInfo> alerts = (ArrayList<DeviceInfo>) device.events;

        if (event == null || alerts == null || smx == null) {
            throw new Exception("Failed to add event. NULL parameter.");
        }

        // Payloads name the event id either id or alert, and the type string read below either
        // uidd or deviceid.
        String idkey = event.has("id") == true ? "id" : "alert";
        String uiddKey = event.has("uidd") == true ? "uidd" : "deviceid";

        long endIndex = event.getLong("endt");
        long alertId = event.getLong(idkey);
        // The event id doubles as a start time in seconds and is turned into milliseconds; startt,
        // when present, replaces it.
        long startTime = alertId * 1000;

        if (event.has("startt")) {
            startTime = event.getLong("startt");
        }

        String deviceToken = device.token;
        boolean isTokenUpdated = true;

        // Only a token containing the letter a is version-checked: its text before the first space
        // is compared with 5.4.0, and an older version switches to the phone's own time zone
        // below. A null, empty or other token keeps isTokenUpdated true.
        if (deviceToken != null && !deviceToken.isEmpty() && deviceToken.contains("a")) {
            isTokenUpdated = isVersionNewer(deviceToken.split(" ")[0], "5.4.0");
        }

        // With a new enough token, the camera's zone offset in hours comes from startval's tz;
        // when startval or tz is absent, device.zoom keeps whatever an earlier event set.
        if (isTokenUpdated) {
            if (event.has("startval")) {
                JSONObject startValue = new JSONObject(event.optString("startval"));
                if (startValue.has("tz")) {
                    device.setZoom((float) startValue.optDouble("tz"));
                }
            }
        } else {
            // The phone's zone offset at the event start, turned from milliseconds into hours:
            // 3600000 gives 1.0.
            device.setZoom((float) ((double) TimeZone.getDefault().getOffset(startTime) / (60 * 60 * 1000)));
        }


        // The zoom hours become milliseconds and are added to both ends, then the phone's own
        // offset is subtracted, with daylight saving added when zonedStart falls in it. With zoom
        // 2, a phone at UTC+1 without daylight saving and startTime 0, zonedStart is 7200000 and
        // localStart is 3600000.
        double zoneOffset = 3600.0 * device.zoom * 1000.0;

        long zonedStart = (long) (zoneOffset + startTime);
        long zonedEnd = (long) (zoneOffset + endIndex);


        TimeZone tz = GregorianCalendar.getInstance().getTimeZone();

        int offset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date(zonedStart))) {
            offset = offset + tz.getDSTSavings();
        }
        long localStart = zonedStart - offset;
        long localEnd = zonedEnd - offset;

        String smxHex = "0";
        String audio = "";
        // rom must be present, or event.get throws JSONException; its value goes through
        // toBoolean.
        boolean rem = toBoolean(event.get("rom"));
        String deviceId = "";

        String eventType = "";

        if (event.has("smx") == true) {
            String sC = event.getString("smx");
            if (sC != null && !sC.contentEquals("") && !sC.contentEquals("null")) {
                try {
                    // smx is hex text stored as a decimal string, so 1f becomes 31; empty text,
                    // the text null, or bad hex leaves 0.
                    int smi = Integer.parseInt(event.getString("smx"), 16);
                    smxHex = Integer.toString(smi);
                } catch (Exception e) {
                    e.toString();
                }
            }
        }

        // Taken from uidd or deviceid as chosen above and passed to DeviceInfo as eventType.
        eventType = event.getString(uiddKey);

        if (event.has("startval") == true) {
            // startval is a JSON object encoded in a string. Its t field, or the event's own type
            // when startval is absent, names the event kind; for audio events aud is hex and
            // stored as a decimal string, and a missing aud throws JSONException.
            JSONObject val = new JSONObject(event.getString("startval"));
            if (val.has("t")) {
                deviceId = val.getString("t");
                if (deviceId.equals("audio")) {
                    audio = Integer.toString(Integer.parseInt(val.getString("aud"), 16));
                }
            }
        } else {
            if (event.has("type")) {
                deviceId = event.getString("type");
                if (deviceId.equals("audio")) {
                    audio = Integer.toString(Integer.parseInt(event.getString("aud"), 16));
                }
            }
        }

        // has_hdstill is optional; only 1 counts as true.
        boolean hasHdStill = event.optInt("has_hdstill") == 1 ? true : false;

        DeviceInfo lastEvent = new DeviceInfo(0, 0, localStart, localEnd, false, "", 0, false, false, "", "", ""); //arbitrary 0's so can't be true;
        DeviceInfo firstEvent = new DeviceInfo(0, 0, localStart, localEnd, false, "", 0, false, false, "", "", ""); //arbitrary initialisation so its not null

        if (alerts.size() > 0) firstEvent = alerts.get(0);
        if (alerts.size() > 0) lastEvent = alerts.get((alerts.size() - 1));

        // check if we can update
        boolean isOldGracePeriod = startTime < (System.currentTimeMillis() - smx.maxAge);

        // isOldGracePeriod marks events whose start is older than the plan's maxAge before now.
        // The update branches below show which fields carry what: fileSize the event id, mimeType
        // the kind, path the motion score and parentPath the audio level, which updateAlertIcon
        // reads.
        DeviceInfo deviceEvent = new DeviceInfo(endIndex, localStart, startTime, localEnd, rem, eventType, alertId,
                isOldGracePeriod, hasHdStill, smxHex, audio, deviceId);


        if (isNewer) {
            // A matching id rewrites the existing element in place; its end-local time, type
            // string and grace flag keep their earlier values.
            if (alertId != firstEvent.fileSize) {
                if(!insertDisabled) alerts.add(0, deviceEvent);
            } else {
                //update alert
                firstEvent.fileSize = alertId;
                firstEvent.modifiedAt = endIndex;
                firstEvent.createdAt = startTime;
                //set the offset
                firstEvent.accessedAt = localStart;
                firstEvent.isDirectory = rem;
                firstEvent.path = smxHex;
                firstEvent.mimeType = deviceId;
                firstEvent.parentPath = audio;
                firstEvent.isReadOnly = hasHdStill;
            }
        } else {
            // The tail side mirrors the head side but ignores insertDisabled, so appends always
            // happen.
            if (alertId != lastEvent.fileSize) {

                alerts.add(deviceEvent);
            }else {
                //update alert
                lastEvent.fileSize = alertId;
                lastEvent.modifiedAt = endIndex;
                lastEvent.createdAt = startTime;
                //set the offset
                lastEvent.accessedAt = localStart;
                lastEvent.isDirectory = rem;
                lastEvent.path = smxHex;
                lastEvent.mimeType = deviceId;
                lastEvent.parentPath = audio;
                lastEvent.isReadOnly = hasHdStill;
            }
        }
    }


    /**
     * Long counterpart of getPreferenceInt: strings are parsed as doubles first, so 1e3 reads as
     * 1000; a missing key or unconvertible value gives 0.
     */
    public static long getPreferenceLong(String key, SharedPreferences prefs) {
        long returnValue = 0;

        try {
            returnValue = toLong(getPreferenceValue(key, prefs));
        } catch (Exception e) {
            e.toString();
        }

        return returnValue;
    }

    /**
     * Same merge rule as addEventFromJson, for public clips keyed by their string id: newer clips
     * go to the front, older ones to the back, and a match with the end element is updated in
     * place. id, type, title, description and category_id are required and throw JSONException
     * when missing; the numeric fields default to 0. New clips start with isDelete false, and an
     * update leaves the existing delete flag alone.
     */
    public static void addPublicClipFromJson(JSONObject event, ArrayList<CameraStream> streams, AccountPlan account, boolean isNewer) throws Exception {

        if (account == null) {
            throw new Exception("Failed to add public clip. Null parameter.");
        }

        // build data we need
        String alertId = event.getString("id");

        long startIndex = event.optLong("startt");
        long endIndex = event.optLong("endt");

        String type = event.getString("type");
        String title = event.getString("title");
        String description = event.getString("description");
        String category_id = event.getString("category_id");
        int shared = event.optInt("shared");
        int ready = event.optInt("ready");
        int failed = event.optInt("failed");
        int allowmanything = event.optInt("allowmanything");
        int created = event.optInt("created");
        int finished = event.optInt("finished");
        int alert_id = event.optInt("alert_id");
        int views = event.optInt("views");
        int likes = event.optInt("likes");
        int user_favourite = event.optInt("user_favourite");
        boolean isDelete = false;

        CameraStream firstEvent = new CameraStream("", 0, 0, "","", "",  "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false); //arbitrary initialisation so its not null
        CameraStream lastEvent = new CameraStream("", 0, 0, "","", "",  "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false); //arbitrary 0's so can't be true;

        if (streams.size() > 0) firstEvent = streams.get(0);
        if (streams.size() > 0) lastEvent = streams.get((streams.size() - 1));


        CameraStream stream = new CameraStream(alertId, startIndex, endIndex, type, title, description, category_id, shared, ready, failed, allowmanything, created, finished, alert_id, views, likes, user_favourite, isDelete);

        if (isNewer) {
            if (!alertId.equals(firstEvent.clipId)) {
                streams.add(0, stream);
            } else {
                firstEvent.clipId = alertId;
                firstEvent.startTime = startIndex;
                firstEvent.endTime = endIndex;
                firstEvent.type = type;
                firstEvent.title = title;
                firstEvent.description = description;
                firstEvent.categoryId = category_id;
                firstEvent.shared = shared;
                firstEvent.ready = ready;
                firstEvent.failed = failed;
                firstEvent.allowPelvilor = allowmanything;
                firstEvent.created = created;
                firstEvent.finished = finished;
                firstEvent.alertId = alert_id;
                firstEvent.views = views;
                firstEvent.likes = likes;
                firstEvent.favourite = user_favourite;

            }
        } else {
            if (!alertId.equals(lastEvent.clipId)) {

                streams.add(stream);
            }else {
                //update alert
                lastEvent.clipId = alertId;
                lastEvent.startTime = startIndex;
                lastEvent.endTime = endIndex;
                lastEvent.type = type;
                lastEvent.title = title;
                lastEvent.description = description;
                lastEvent.categoryId = category_id;
                lastEvent.shared = shared;
                lastEvent.ready = ready;
                lastEvent.failed = failed;
                lastEvent.allowPelvilor = allowmanything;
                lastEvent.created = created;
                lastEvent.finished = finished;
                lastEvent.alertId = alert_id;
                lastEvent.views = views;
                lastEvent.likes = likes;
                lastEvent.favourite = user_favourite;
            }
        }
    }




    /**
     * Reads the whole body as UTF-8 text. A success code reads the input stream and any other code
     * the error stream, so error responses return the server's error text instead of throwing;
     * getResponseCode itself can still throw IOException to the caller.
     */
    public static String readResponseBody(HttpURLConnection connection) throws IOException {
        InputStream is;
        if (isHttpSuccess(connection.getResponseCode())) {
            is = connection.getInputStream();
        } else {
            is = connection.getErrorStream();
        }

        StringBuilder sb = new StringBuilder();

        if (is != null) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);

                String line;
                // readLine drops line endings and each line is rejoined with a newline, so any
                // text read ends in a newline and CRLF endings become LF. A read error stops the
                // loop and keeps what was read so far.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }

            } catch (UnsupportedEncodingException ex) {
                ex.getMessage();
            } catch (IOException e) {
                e.getMessage();
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(reader);
            }
        } else {
            // A null stream, which getErrorStream can return, produces this fixed message as the
            // body rather than an exception.
            sb.append("Network InputStream was null");
        }

        String result = sb.toString();

        try {
            JSONObject json = new JSONObject(result);
            json.toString(2);
        } catch (JSONException ex) {
            ex.toString();
        }

        return sb.toString();
    }


    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean promptForPermissionResponse = true;

        // Before API 23 permissions are granted at install, so the method returns true without
        // checking. From 23 on it returns false at the first permission not granted; an empty
        // array returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (PermissionUtils.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    promptForPermissionResponse = false;
                    break;
                }
            }
        }

        return promptForPermissionResponse;
    }

    /**
     * A missing key or a stored empty string returns defaultReturn; other types go through toText,
     * so a stored Long 5 returns the text 5.
     */
    public static String getPreferenceString(String key, SharedPreferences prefs, String defaultReturn) {
        String returnValue = defaultReturn;

        try {
            returnValue = toText(getPreferenceValue(key, prefs));
        } catch (Exception e) {
            e.toString();
        }

        if (!returnValue.isEmpty()) {
            return returnValue;
        }
        return defaultReturn;
    }


    /**
     * Apply the current theme to a view group. <br />
     * @param viewGroup Target view group.
     * @param backgroundColor Color for applying.
     */
    public static void applyThemeToGroup(ViewGroup viewGroup, int backgroundColor) {
        ServiceLocator.current().applyTheme(viewGroup, backgroundColor);
    }

    /**
     * Reconciles camera settings from a server reply with the local prefs. The reply may wrap
     * settings in result.settings_data or be the settings object itself. Three timestamps decide
     * the direction: the cloud's timestamp, the cloud's timestampDevice and the local
     * settings.getTimestamp. JSONException is swallowed, but a timestamp that is not numeric
     * throws NumberFormatException out of this method.
     */
    public static void applyCloudSettingsJson(String data, CameraSettingsManager settings) {
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);

                if (json.has("result")) {
                    JSONObject resultObj = json.getJSONObject("result");

                    // From here json is settings_data, possibly null; without a result key it
                    // stays the whole reply.
                    json = resultObj.optJSONObject("settings_data");

                    // These steps run only while the camera is running: a live flag is forwarded
                    // to the listener, and a reply with no settings data but a timestamp older
                    // than the local one makes the app push its settings again.
                    if (settings.camera.loaded) {

                        if (resultObj.has("live")) {
                            boolean liveCommand = resultObj.getBoolean("live");

                            LiveStateListener listener = liveStateListener;
                            if (listener != null) {
                                ((ActivityCamera) listener).checkStreamLiveness(liveCommand);
                            }
                        }

                        if(json == null && resultObj.has("timestamp") ) {
                            double timestampLastSetCloud = Double.parseDouble(resultObj.getString("timestamp"));
                            double timestampLastSetLocal = settings.getTimestamp();
                            if(timestampLastSetLocal > timestampLastSetCloud) {
                                //local new (cloud failed to update)
                                //send local update to cloud again
                                settings.sendSettings(null);
                            }
                        }

                    }
                }

                if (json != null) {

                    if(json.has("timestamp")) {

                        double timestampLastSetCloud = Double.parseDouble(json.getString("timestamp"));
                        double timestampLastReceivedCloud = Double.parseDouble(json.getString("timestampDevice"));
                        double timestampLastSetLocal = settings.getTimestamp();                         // timestamp stored locally of last device previously synced with cloud (in case settings changed in app)

                        long roundTimestampLocal = Math.round(timestampLastSetLocal);
                        long roundTimestampCloud = Math.round(timestampLastSetCloud);

                        // With the camera not running and the two cloud timestamps differing, the
                        // cloud copy is applied wholesale and the comparison below is skipped.
                        if (settings.camera.loaded == false && (timestampLastSetCloud != timestampLastReceivedCloud)) {
                            //apply settings from cloud on app inactive/startup

                            settings.applySettings(json);
                            return;
                        } else {
                            // Every local key present in the cloud copy with a different value is
                            // logged as a received settings change naming the cloud's LastSetBy.
                            // This only records events; no value changes here.
                            Map<String, ?> fullStore = settings.prefs.getAll();

                            for (String key : fullStore.keySet()) {

                                if (json.has(key) && fullStore.containsKey(key)) {

                                    if (json.get(key) == null) {
                                        continue;
                                    }

                                    // The cloud value's type picks the comparison in isSameValue,
                                    // so a cloud 1.0 and a local 1 count as equal.
                                    if (!isSameValue(json.get(key), fullStore.get(key))) {

                                        // timestamp, timestampDevice, LastSetBy and liveCommand
                                        // are compared like any key but never logged.
                                        if(!key.equalsIgnoreCase("timestamp") && !key.equalsIgnoreCase("timestampDevice") && !key.equalsIgnoreCase("LastSetBy") && !key.equalsIgnoreCase("liveCommand"))
                                        {

                                            MetadataUploader uploader = MetadataUploader.instance;
                                            JSONObject details = uploader.eventBuilder.settingsChangeEvent(null, "receive", fullStore.get(key), json.get("LastSetBy"), key, json.get(key));
                                            uploader.queueEvent(details, false);
                                        }
                                    }
                                }
                            }


                            // Then the newer side wins. Local 130 against cloud 120 pushes local;
                            // local 100 against cloud 120 applies the cloud copy and, with the
                            // camera running, reloads and pushes it. With equal times, a running
                            // camera still reloads and pushes when the cloud timestamp is ahead of
                            // its timestampDevice.
                            if (timestampLastSetLocal > timestampLastSetCloud) {
                                //upload changes instead of downloading
                                settings.sendSettings(null);
                            }else if (timestampLastSetCloud > timestampLastSetLocal) {
                                //main change up to date instead of local
                                settings.applySettings(json);
                                if (settings.camera.loaded) {
                                    settings.getSettings(true);
                                    //camera is active so have to upload changes
                                    settings.sendSettings(null);
                                }

                            }else if (settings.camera.loaded && (timestampLastSetCloud > timestampLastReceivedCloud)) {
                                //no change to local copy, but main copy updated
                                settings.getSettings(true);
                                //camera is active so have to upload changes

                                settings.sendSettings(null);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.getMessage();
            }
        }
    }

    public static void styleProgressBar(ProgressBar progressBar) {
        // ServiceLocator.current() must be an AccountInfo, and colours.primary a colour string
        // Color.parseColor accepts, or this throws. The track colour keeps the primary's RGB with
        // a fifth of its alpha: alpha 255 becomes 51.
        int primaryColour = Color.parseColor(((AccountInfo) ServiceLocator.current()).colours.primary);
        int transparentColour = Color.argb(
                Math.round(Color.alpha(primaryColour) * 0.2f),
                Color.red(primaryColour),
                Color.green(primaryColour),
                Color.blue(primaryColour)
        );

        // declare the color of the shape background
        ColorDrawable progressBackgroundColor = new ColorDrawable(transparentColour);

        // generate a drawable gradient
        GradientDrawable progressBackgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{((AccountInfo) ServiceLocator.current()).colours.secondaryColor, ((AccountInfo) ServiceLocator.current()).colours.primaryColor});

        // now, declare the clip that will generate the progress bar and apply the gradient
        ClipDrawable clippedProgress = new ClipDrawable(progressBackgroundGradient,
                Gravity.LEFT,
                ClipDrawable.HORIZONTAL);

        // now create the layer list
        ClipDrawable clippedSecondaryProgress = new ClipDrawable(progressBackgroundGradient,
                Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        // Array order is drawing order, with the faded track at the bottom; the ids let
        // ProgressBar find its background, progress and secondary progress layers. Both clip
        // layers wrap the same gradient instance, running from secondaryColor on the left to
        // primaryColor on the right.
        Drawable[] progressLayers = {progressBackgroundColor, clippedProgress, clippedSecondaryProgress};
        LayerDrawable mLayerDrawable = new LayerDrawable(progressLayers);
        mLayerDrawable.setId(0, android.R.id.background);
        mLayerDrawable.setId(1, android.R.id.progress);
        mLayerDrawable.setId(2, android.R.id.secondaryProgress);

        progressBar.setProgressDrawable(mLayerDrawable);
    }

    /**
     * Keeps each character of arr1, in arr1's order and with arr1's repeats, that appears anywhere
     * in arr2: hello and lo give llo. Work grows with the product of the two lengths.
     */
    public static String intersectChars(String arr1, String arr2) {
        StringBuilder result = new StringBuilder();

        // loop through the characters in the first String
        char[] arr1Chars = arr1.toCharArray();
        char[] arr2Chars = arr2.toCharArray();

        for (int i = 0; i < arr1Chars.length; i++) {
            for (int j = 0; j < arr2Chars.length; j++) {
                if (arr1Chars[i] == arr2Chars[j]) {
                    // build result string
                    result.append(arr1Chars[i]);
                    break;
                }
            }
        }

        return result.toString();
    }


    public static void sendCameraRequest(CameraDevice device, String request) {
        try {
            String serverAddress = device.serverAddress;
            String deviceId = device.deviceId;
            // The token goes both in the query string and in the x-token header. The call's return
            // value is discarded and any exception, network failure included, is swallowed, so
            // callers get no result.
            String streamUrl = serverAddress+request+"?uid="+deviceId+"&token="+ AccountManager.instance.authToken;

            HashMap<String, String> popupHeaders = new HashMap<String, String>();
            popupHeaders.put("x-token", AccountManager.instance.authToken);
            ApiClient.requestJsonWithHeaders(streamUrl, null, "GET", null, popupHeaders);
        } catch (Exception ex) {
            ex.toString();
        }
    }



    /**
     * Withdraws the read and write grants on this uri that grantUriPermissionsForIntent gave out.
     */
    public static void revokeUriPermissions(Uri uri) {
        PelvilorApplication.appContext.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }


    /**
     * Loose truth test shared by the preference getters and isSameValue; null is false.
     */
    public static boolean toBoolean(Object val) {
        boolean b = false;

        if (val == null) {
            return b;
        }

        if (val instanceof String) {
            // Exact, case-sensitive match, so True or the text 1 gives false.
            b = ((String) val).equals("true");
        } else if (val instanceof Long) {
            // Long and Double are truncated to int and Float is rounded before comparing with 1,
            // so Double 1.9 is true but Float 1.5 rounds to 2 and is false. The Long cast wraps:
            // 4294967297 becomes 1 and counts as true.
            b = ((int) (long) (Long) val) == 1;
        } else if (val instanceof Float) {
            b = Math.round((float) (Float) val) == 1;
        } else if (val instanceof Double) {
            b = ((int) (double) (Double) val) == 1;
        } else if (val instanceof Boolean) {
            b = (Boolean) val;
        } else {
            // Anything else must be an Integer; other types such as a string set throw
            // ClassCastException, which the getPreference callers catch.
            b = ((Integer) val) == 1;
        }

        return b;
    }


    /**
     * Marker type with no methods; applyCloudSettingsJson treats the registered listener as an
     * ActivityCamera.
     */
    public interface LiveStateListener {

    }


    /**
     * Posts a ListRefresher to the UI thread and returns at once; the lists are handed over as
     * references, not copies.
     */
    public static void refreshListAdapter(Activity activity,ArrayList source,ArrayList destination,BaseAdapter adapter, ListView listView) {
        activity.runOnUiThread(new ListRefresher(source,destination,adapter,listView,0));
    }


    /**
     * Same type dispatch as toBoolean. Strings are parsed as doubles and truncated, so 3.9 gives 3
     * and -2.5 gives -2, and non-numeric text throws NumberFormatException. Float rounds, so 2.5
     * gives 3, while Double truncates, and Long narrows with wrap-around.
     */
    public static int toInt(Object val) {
        int i = 0;

        if (val == null) {
            return i;
        }

        if (val instanceof String) {
            i = (int) Double.parseDouble((String) val);
        } else if (val instanceof Long) {
            i = (int) (long) (Long) val;
        } else if (val instanceof Float) {
            i = Math.round((float) (Float) val);
        } else if (val instanceof Double) {
            i = (int) (double) (Double) val;
        } else if (val instanceof Boolean) {
            i = (Boolean) val == true ? 1 : 0;
        } else {
            // Casting Object to int only works for an Integer; any other type throws
            // ClassCastException.
            i = (int) val;
        }

        return i;
    }



    /**
     * RecyclerView counterpart of refreshListAdapter, posting a RecyclerRefresher to the UI
     * thread.
     */
    public static void refreshRecyclerAdapter(Activity activity, ArrayList source, ArrayList destination, RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        activity.runOnUiThread(new RecyclerRefresher(source,destination,adapter,recyclerView));
    }






    /**
     * Strings go through Double.parseDouble, so 1e3 gives 1000 and fractions are truncated; Float
     * and Double truncate too. The last branch requires an Integer.
     */
    public static long toLong(Object val) {
        long l = 0;

        if (val == null) {
            return l;
        }

        if (val instanceof String) {
            l = (long) Double.parseDouble((String) val);
        } else if (val instanceof Long) {
            l = (long) val;
        } else if (val instanceof Float) {
            l = (long) (float) (Float) val;
        } else if (val instanceof Double) {
            l = (long) (double) (Double) val;
        } else if (val instanceof Boolean) {
            l = (Boolean) val == true ? 1 : 0;
        } else {
            l = (int) val;
        }

        return l;
    }




    /**
     * Uses the shared AccountManager editor, so the commit also writes any other edits pending on
     * it.
     */
    public static void savePhoneUid(String phoneUid) {
        AccountManager.instance.prefsEditor.putString("phoneUID", phoneUid);
        AccountManager.instance.prefsEditor.commit();
    }


    /**
     * Text form of a stored value: Double uses Double.toString, so 10000000.0 becomes 1.0E7, and
     * anything not listed must be an Integer or the cast throws.
     */
    public static String toText(Object val) {
        String text = "";

        if (val == null) {
            return text;
        }

        if (val instanceof String) {
            text = (String) val;
        } else if (val instanceof Long) {
            text = Long.toString((Long) val);
        } else if (val instanceof Float) {
            text = Float.toString((Float) val);
        } else if (val instanceof Double) {
            text = Double.toString((Double) val);
        } else if (val instanceof Boolean) {
            text = Boolean.toString((Boolean) val);
        } else {
            text = Integer.toString((int) val);
        }

        return text;
    }


    /**
     * Returns only the HTTP status code from ApiClient. The path is appended straight to
     * cameraServerUrl, so a trailing slash there gives a double slash; task, uid and token go into
     * the query as given.
     */
    public static int sendCameraTaskCommand(String cameraServerUrl, String deviceId, String task) {
        int result = 0;

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(cameraServerUrl);
        urlBuilder.append("/sendcameratask?action=");
        urlBuilder.append(task);
        urlBuilder.append("&uid=");
        urlBuilder.append(deviceId);
        urlBuilder.append("&token=");
        urlBuilder.append(AccountManager.instance.authToken);

        result = ApiClient.requestStatusCode(urlBuilder.toString(), null, "GET", null);

        return result;
    }


    /**
     * Sends uid, name and token as form pairs in a PUT to the authenticator's phonename path with
     * a JSON content type header. A reply that is not JSON raises JSONException, which is
     * swallowed; nothing is returned.
     */
    public static void updatePhoneName(String cameraSerialNumber, String name) {
        String url = AccountManager.instance.authenticatorUrl;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", cameraSerialNumber));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("token", AccountManager.instance.authToken));

        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(AccountManager.instance.authenticatorUrl);
            urlBuilder.append("/phonename");

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            String responseJson = ApiClient.executeRequest(urlBuilder.toString(), params, "PUT", null, headers).body;

            JSONObject responseObj = new JSONObject(responseJson);

        } catch (JSONException e) {
            e.toString();
        }
    }


    /**
     * Builds a UI event from the message and queues it on the given uploader; deferred is passed
     * through unchanged.
     */
    public static void dispatchLogEntry(String message, MetadataUploader uploader, boolean deferred) {

        JSONObject details = uploader.eventBuilder.uiEvent(message);
        uploader.queueEvent(details, deferred);
    }


    /**
     * Returns 2 or 1, never 0. When an installer package is recorded, a name with the checked
     * prefix gives 2 and any other name 1. With none recorded, the device manufacturer is compared
     * with one fixed name instead. getAppVersionString branches on the result.
     */
    public static int getAppStoreType() {
        int result = 0;

        String installerPackageName = PelvilorApplication.appContext.getPackageManager().getInstallerPackageName(PelvilorApplication.appContext.getPackageName());
        if (installerPackageName != null) {
            if (installerPackageName.startsWith("com.amazon")) {
                result = 2;
            } else if ("com.android.vending".equals(installerPackageName)) {
                result = 1;
            } else {
                result = 1;
            }
        } else {
            // device type
            String manufacturer = Build.MANUFACTURER;
            if(manufacturer != null) {
                if(manufacturer.equals("Amazon")){
                    result = 2;
                } else {
                    result = 1;
                }
            } else {
                result = 1;
            }
        }

        return result;
    }


    /**
     * Update icons on the bottom bar of the camera preview for battery and charging state
     */
    public static void updateBatteryIcons(Context context, ImageView isChargingStatus, ImageView isChargingBackground, boolean isFlat, TextView batteryLevelStatusVal, int color, int level, boolean isCharging, boolean isAppActive) {
        // Level -1 means unknown and blanks all three views; any other level redraws them. Each
        // view may be null and is then skipped, and isAppActive selects grey variants throughout.
        if (level == -1) {
            // unknown
            if (isChargingStatus != null) {
                isChargingStatus.setImageDrawable(null);
            }
            if (isChargingBackground != null) {
                isChargingBackground.setImageDrawable(null);
            }
            if (batteryLevelStatusVal != null) {
                batteryLevelStatusVal.setText("");
            }
        } else {

            if (isChargingStatus != null) {
                isChargingStatus.setImageDrawable(null);

                // Four charging glyphs, picked by the charging and app-active flags together.
                if (isCharging) {
                    if (isAppActive) {
                        isChargingStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.charging_greyed_out));
                    } else {
                        isChargingStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.charger));
                    }
                } else {
                    if (isAppActive) {
                        isChargingStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.not_charging_greyed_out));
                    } else {
                        isChargingStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.not_charging));
                    }
                }
            }


            // Update Battery icon
            if (isChargingBackground != null) {
                // The outline picked by the charging block below is kept for levels above 90, 100
                // included. Lower levels replace it in 10-point steps: 0 to 10 shows the 10 image,
                // up to the 90 step. Levels below -1 also land in the 10 step.
                isChargingBackground.setImageDrawable(null);
                // A null context leaves this null, which clears the icon.
                Drawable isChargingBackDrawable = context != null ? context.getResources().getDrawable(R.drawable.battery_greyed_out_100) : null;
                if (context != null && level != -1) {

                    Boolean greyedBatteryOutline = isAppActive;

                    if (isCharging) { // charging
                        if (greyedBatteryOutline) // greyed out battery outline
                        {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_100);
                        } else {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_full);
                        }
                    } else {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_100);
                        } else {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_full);
                        }
                    }

                    // At 20 and below the non-grey image is red whether charging or not; from 30
                    // upward, charging picks the green or percent images and not charging the
                    // black ones. The 40 step uses the black 50 image when not charging, so 35
                    // charging shows the 40 image and 35 not charging the black 50 image.
                    if (level == 0) {
                        //10% step
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_10);
                        } else {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_red_10);
                        }
                    } else if (level <= 10) {
                        //10% step
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_10);
                        } else {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_red_10);
                        }
                    } else if (level <= 20) {
                        //10% step
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_20);
                        } else {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_red_20);
                        }
                    } else if (level <= 30) {
                        //10% step
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_30);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_green_30);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_30);
                            }
                        }
                    } else if (level <= 40) {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_40);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_40_percent);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_50);
                            }
                        }
                    } else if (level <= 50) {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_50);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_green_50);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_50);
                            }
                        }
                    } else if (level <= 60) {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_60);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_60_percent);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_60);
                            }
                        }
                    } else if (level <= 70) {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_70);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_green_70);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_70);
                            }
                        }
                    } else if (level <= 80) {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_80);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_80_percent);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_80);
                            }
                        }
                    } else if (level <= 90) {
                        if (greyedBatteryOutline) {
                            isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_greyed_out_90);
                        } else {
                            if (isCharging) {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_green_90);
                            } else {
                                isChargingBackDrawable = context.getResources().getDrawable(R.drawable.battery_black_90);
                            }
                        }
                    }
                }

                isChargingBackground.setImageDrawable(isChargingBackDrawable);
            }

            if (batteryLevelStatusVal != null) {
                batteryLevelStatusVal.setText("");

                // An active app overrides the passed colour with light grey.
                if (isAppActive)
                    color = Color.parseColor("#D1D1D1");
                batteryLevelStatusVal.setTextColor(color);

                // Flat styling asks for bold on the alternate regular typeface.
                if (isFlat)
                    batteryLevelStatusVal.setTypeface(AppUtils.walsheimRegularAlt, Typeface.BOLD);
                else
                    batteryLevelStatusVal.setTypeface(AppUtils.walsheimRegularAlt);

                // Shows the level with a percent sign and a trailing space, such as 45% for 45.
                batteryLevelStatusVal.setText(Integer.toString(level) + "% ");
            }
        }
    }

    /**
     * Returns whether the active network is connected. It also records in
     * ActivityCamera.cellularNetwork whether that network is mobile, which isCameraStreaming
     * reads; with no active network the flag keeps its old value.
     */
    public static boolean checkNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to the internet; remember whether it is a cellular network
            ActivityCamera.cellularNetwork = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            return activeNetwork.isConnected();
        } else {
            // not connected to the internet
            return false;
        }
    }


    /**
     * Builds the config URL from the authenticator base, server uid and device uid, then PUTs a
     * JSON body with the token and the flag. Returns ApiClient's response string, or an empty
     * string if building the JSON failed.
     */
    public static String setCloudRecording(String serverUid, String deviceUid, boolean cloudRecordingEnabled) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AccountManager.instance.authenticatorUrl);
        urlBuilder.append("/simple/");
        urlBuilder.append(serverUid);
        urlBuilder.append("/");
        urlBuilder.append(deviceUid);
        urlBuilder.append("/config/cloudrecordingenabled");


        String response = null;
        try {
            JSONObject settingsObj = new JSONObject();
            settingsObj.put("token", AccountManager.instance.authToken);
            settingsObj.put("cloudRecordingEnabled", cloudRecordingEnabled);

            response = ApiClient.requestJson(urlBuilder.toString(), null, "PUT", settingsObj);

        } catch (JSONException e) {
            e.toString();
            response = "";
        }

        return response;
    }


    /**
     * The first argument's type picks the rule and the second is converted to match. Arrays
     * compare by JSON text; Boolean runs the other side through toBoolean, so true and the number
     * 1 match; String compares with toText; everything else compares as ints after toInt, so 2.4
     * and 2 are equal. applyCloudSettingsJson passes the cloud value first.
     */
    public static boolean isSameValue(Object oldValue, Object newValue){

        boolean isSameValue = false;
        if(oldValue instanceof JSONArray){
            JSONArray values = (JSONArray)oldValue;
            isSameValue = values.toString().equals(AppUtils.toText(newValue));
        } else if(oldValue instanceof Boolean){
            String first = Boolean.toString((Boolean)oldValue);
            String second = Boolean.toString(toBoolean(newValue));
            isSameValue = first.equals(second);
        } else if(oldValue instanceof String){
            String first = (String) oldValue;
            String second = toText(newValue);

            isSameValue = first.equals(second);
        }else {
            int first = toInt(oldValue);
            int second = toInt(newValue);

            isSameValue = (first == second);
        }

        return isSameValue;
    }


    /**
     * Opens a fresh editor and commits at once; an unsupported value type still commits, writing
     * nothing.
     */
    public static void savePreference(String key, SharedPreferences prefs, Object value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        putPreferenceValue(key, value, prefsEditor);
        prefsEditor.commit();
    }


    /**
     * info.mimeType holds the event kind set by addEventFromJson and must not be null, since a
     * switch on a null string throws. Unknown kinds use the motion layout through default. Black
     * and white backgrounds get matching icons and any other colour the orange set. When the
     * chosen value is empty, all three views become INVISIBLE and keep their layout space.
     */
    public static void updateAlertIcon(ImageView alertIcon, TextView alertScore, TextView alertScoreType, DeviceInfo info, int deviceColor) {
        // decide which icon
        int iconToUse = R.drawable.burglar_white;
        String alertValue = "";
        String alertText = "";

        switch (info.mimeType) {
            case "motion":
            default:
                if (deviceColor == Color.BLACK) {
                    // black
                    iconToUse = R.drawable.burglar_black;
                } else if (deviceColor == Color.WHITE) {
                    // white
                    iconToUse = R.drawable.burglar_white;
                } else {
                    // any other color mainly #f5f5f5 (but not white)
                    iconToUse = R.drawable.burglar_orange;
                }
                alertText = getLocalizedString(PelvilorApplication.appContext, R.string.motion_score);
                alertValue = info.path;

                // A motion score of 0, the default when smx was absent, hides the views.
                if (alertValue.equals("0")) {
                    alertValue = "";
                }

                break;
            case "audio":
                if (deviceColor == Color.BLACK) {
                    // black
                    iconToUse = R.drawable.speaker_black;
                } else if (deviceColor == Color.WHITE) {
                    // white
                    iconToUse = R.drawable.speaker_white;
                } else {
                    // any other color mainly #f5f5f5
                    iconToUse = R.drawable.orange_audio;
                }
                alertText = getLocalizedString(PelvilorApplication.appContext, R.string.sound_score);
                // parentPath is empty for events that were not audio, which hides the views.
                alertValue = info.parentPath;

                break;
            case "talkback":
                alertText = getLocalizedString(PelvilorApplication.appContext, R.string.talk);
                alertValue = "Talk";
                if (deviceColor == Color.BLACK) {
                    // black
                    iconToUse = R.drawable.microphone_black;
                } else if (deviceColor == Color.WHITE) {
                    // white
                    iconToUse = R.drawable.microphone_white;
                } else {
                    // any other color mainly #f5f5f5
                    iconToUse = R.drawable.orange_talk;
                }
                break;
            case "temperature":
                // set icon to use
                iconToUse = R.drawable.burglar_white;
                // The label is fixed text rather than a resource, and the single-space value keeps
                // the views visible with a blank score.
                alertText = "TEMPERATURE";
                alertValue = " ";
                if (deviceColor == Color.BLACK) {
                    // black
                    iconToUse = R.drawable.thermometer_black;
                } else if (deviceColor == Color.WHITE) {
                    // white
                    iconToUse = R.drawable.thermometer_grey;
                } else {
                    // any other color mainly #f5f5f5
                    iconToUse = R.drawable.thermometer_black;
                }
                break;
        }




        if (alertIcon != null) {
            if (!alertValue.isEmpty()) {
                alertIcon.setImageResource(iconToUse);
                alertIcon.setVisibility(View.VISIBLE);
            } else {
                alertIcon.setVisibility(View.INVISIBLE);
            }
        }

        if (alertScore != null) {
            if (!alertValue.isEmpty()) {
                alertScore.setText(alertValue);
                alertScore.setVisibility(View.VISIBLE);
            } else {
                alertScore.setVisibility(View.INVISIBLE);
            }
        }

        if (alertScoreType != null) {
            if (!alertValue.isEmpty()) {
                alertScoreType.setText(alertText);
                alertScoreType.setVisibility(View.VISIBLE);
            } else {
                alertScoreType.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Four keys are rewritten on every call: version, device name, account email and app version
     * text. The device number is the phone uid's second dot-separated part, so abc.7.x gives 7.
     * All other keys go through putPreferenceIfAbsent and keep values already set by the user or
     * the cloud.
     */
    public static void initDefaultPreferences(CameraSettingsManager settings) {
        // add any default settings
        LoginSession session = LoginSession.instance;

        session.userId = AppUtils.getPhoneUid();

        AppUtils.savePreference("VersionNumber", settings.prefs, "12.2.0");
        AppUtils.savePreference("DeviceName", settings.prefs, settings.getDeviceName());
        // A null email makes putPreferenceValue write nothing, so accountShownInSettings then
        // keeps its previous value.
        AppUtils.savePreference("accountShownInSettings", settings.prefs, AccountManager.instance.email);
        AppUtils.savePreference("Version", settings.prefs, AppUtils.getAppVersionString());

        // Split uidd to obtain No from correct split. In case uidd corrupted we show 0.
        if (session.userId.split("\\.").length < 2) {

            // A uid without a dot, an empty one included, splits into one part; that case is
            // logged as a debug event and the device number is stored as 0.
            MetadataUploader uploader = MetadataUploader.instance;
            JSONObject details = uploader.eventBuilder.androidDebugEvent("uidd was incorrect. uidd: " + session.userId);
            uploader.queueEvent(details, false);

            AppUtils.savePreference("DeviceNumber", settings.prefs, "0");
        } else {
            AppUtils.savePreference("DeviceNumber", settings.prefs, session.userId.split("\\.")[1]);
        }

        if (settings.hasMultipleCameras) {
            AppUtils.putPreferenceIfAbsent("FrontFacingCamera", settings.prefs, false);
        }

        // Each call checks and commits on its own, so a later repeat of a key is a no-op.
        AppUtils.putPreferenceIfAbsent("timestamp", settings.prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
        AppUtils.putPreferenceIfAbsent("timestampDevice", settings.prefs, PreferenceKeys.DEFAULT_TIMESTAMP);
        AppUtils.putPreferenceIfAbsent("AndroidEncoderResolution", settings.prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION);
        AppUtils.putPreferenceIfAbsent("VideoQualityWiFi", settings.prefs, PreferenceKeys.DEFAULT_BITRATE_WIFI);
        AppUtils.putPreferenceIfAbsent("VideoQualityCellular", settings.prefs, PreferenceKeys.DEFAULT_BITRATE_CELLULAR);
        AppUtils.putPreferenceIfAbsent("iOSVersion", settings.prefs, "");
        AppUtils.putPreferenceIfAbsent("MotionSensitivity", settings.prefs, PreferenceKeys.DEFAULT_MOTION_SENSITIVITY);
        AppUtils.putPreferenceIfAbsent("AudioSensitivity", settings.prefs, PreferenceKeys.DEFAULT_AUDIO_SENSITIVITY);
        AppUtils.putPreferenceIfAbsent("minTimeBetweenNotifications", settings.prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_NOTIFICATIONS);
        AppUtils.putPreferenceIfAbsent("minTimeBetweenEmails", settings.prefs, PreferenceKeys.DEFAULT_MIN_TIME_BETWEEN_EMAILS);
        AppUtils.putPreferenceIfAbsent("ScreenDimmer", settings.prefs, 2);
        AppUtils.putPreferenceIfAbsent("StillImageInterval", settings.prefs, 3);
        AppUtils.putPreferenceIfAbsent("NoNetworkBehaviour", settings.prefs, PreferenceKeys.DEFAULT_NO_NETWORK_BEHAVIOUR);
        // Repeats of keys set above; since the key now exists, nothing is written.
        AppUtils.putPreferenceIfAbsent("AndroidEncoderResolution", settings.prefs, PreferenceKeys.DEFAULT_ENCODER_RESOLUTION);
        AppUtils.putPreferenceIfAbsent("AudioSensitivity", settings.prefs, PreferenceKeys.DEFAULT_AUDIO_SENSITIVITY);
        AppUtils.putPreferenceIfAbsent("CameraFocusMode", settings.prefs, PreferenceKeys.DEFAULT_CAMERA_FOCUS);
        AppUtils.putPreferenceIfAbsent("OrientationLock", settings.prefs, PreferenceKeys.DEFAULT_ORIENTATION_LOCK);
        AppUtils.putPreferenceIfAbsent("DeleteWhenDiskFull", settings.prefs, PreferenceKeys.DEFAULT_DELETE_WHEN_DISK_FULL);
        AppUtils.putPreferenceIfAbsent("sessionInProgress", settings.prefs, false);
        AppUtils.putPreferenceIfAbsent("notificationAlerts", settings.prefs, PreferenceKeys.DEFAULT_NOTIFICATION_ALERTS);
        AppUtils.putPreferenceIfAbsent("emailAlerts", settings.prefs, PreferenceKeys.DEFAULT_EMAIL_ALERTS);
        AppUtils.putPreferenceIfAbsent("AllowMobileData", settings.prefs, false);
        AppUtils.putPreferenceIfAbsent("MuteAudio", settings.prefs, PreferenceKeys.DEFAULT_MUTE_AUDIO);
        AppUtils.putPreferenceIfAbsent("StillsOnly", settings.prefs, PreferenceKeys.DEFAULT_STILLS_ONLY_MODE);
        AppUtils.putPreferenceIfAbsent("DisplayStreamInfo", settings.prefs, PreferenceKeys.DEFAULT_DISPLAY_STREAM_INFO);
        AppUtils.putPreferenceIfAbsent("LowLatencyViewing", settings.prefs, true);
        AppUtils.putPreferenceIfAbsent("RecordOnMotionEnabled", settings.prefs, PreferenceKeys.DEFAULT_RECORD_ON_MOTION);
        AppUtils.putPreferenceIfAbsent("AutoSensitivityAdjust", settings.prefs, PreferenceKeys.DEFAULT_AUTO_SENSITIVITY_ADJUST);
        AppUtils.putPreferenceIfAbsent("PlaySoundOnAlert", settings.prefs, false);
        AppUtils.putPreferenceIfAbsent("enableSoundDetection", settings.prefs, PreferenceKeys.DEFAULT_ENABLE_RECORD_ON_SOUND);
        AppUtils.putPreferenceIfAbsent("PrioritiseLiveOverChunks", settings.prefs, PreferenceKeys.DEFAULT_PRIORITISE_LIVE_OVER_CHUNKS);
        AppUtils.putPreferenceIfAbsent("emailWhenOffline", settings.prefs, CacheOffsets.emailWhenOffline);
        AppUtils.putPreferenceIfAbsent("notificationWhenOffline", settings.prefs, CacheOffsets.notificationWhenOffline);

        // Long literals make these stored as longs, and each pair starts with end above start.
        putPreferenceIfAbsent("recordingCommandStart", settings.prefs, 0L);
        putPreferenceIfAbsent("recordingCommandEnd", settings.prefs, 1L);

        putPreferenceIfAbsent("liveCommandStart", settings.prefs, 0L);
        putPreferenceIfAbsent("liveCommandEnd", settings.prefs, 1L);

        // Commits the shared settings editor, writing any edits pending on it; the defaults above
        // were already committed one by one.
        settings.prefsEditor.commit();
    }

    public static void saveSelectedUserId(String email) {
        // Commits at once through the shared account editor.
        AccountManager.instance.prefsEditor.putString("selectedUserId", email).commit();
    }

    /**
     * A key stored with any type counts as present and is never overwritten; otherwise the value
     * is written and committed on a new editor.
     */
    public static void putPreferenceIfAbsent(String key, SharedPreferences prefs, Object value) {
        if (!prefs.contains(key)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            putPreferenceValue(key, value, prefsEditor);
            prefsEditor.commit();
        }
    }

    /**
     * Fills service.sessionState from LoginSession's stream server, stream name and user id.
     */
    public static void configureRtspSource(CameraService service) {
        try {
            LoginSession loginSession = LoginSession.instance;
            String urlAudio = "rtsp://" + loginSession.streamServer + ":80/pelvilor/" + loginSession.streamName;
            String streamServer = loginSession.streamServer;
            String streamName = loginSession.streamName;
            String deviceId = loginSession.userId;

            // The URL built above always carries port 80. The host is the text before the last
            // ":<digits>/", and the path is "/" plus everything after that slash. Any parse error
            // is swallowed, leaving service.sessionState partly set.
            Pattern patternUrl = Pattern.compile("rtsp://(.+):(\\d*)/(.+)");
            Matcher matcherUrl = patternUrl.matcher(urlAudio);
            matcherUrl.find();
            String serverIp = matcherUrl.group(1);
            String port = matcherUrl.group(2);
            String streamId = matcherUrl.group(3);

            String userName = loginSession.userId;
            String password = "mypassword";

            service.sessionState.userId = userName;
            service.sessionState.password = password;
            service.sessionState.port = Integer.parseInt(port);
            service.sessionState.host = serverIp;
            service.sessionState.path = "/" + streamId;
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Compare 2 versions to check if new is newer than old version.
     * @param ver1 New version.
     * @param ver2 Old version.
     */
    public static boolean isVersionNewer(String ver1, String ver2) {
        // Returns true when ver1 is equal to or newer than ver2, so 5.4.0 against 5.4.0 is true.
        // ver1 is cut at its first whitespace and first bracket, so 12.2.0 a(969) compares as
        // 12.2.0. ver2 must not be null. A null ver1, the text null, or any non-numeric part
        // returns false.
        boolean versionIsNewer = false;

        if (ver1 != null && !ver1.equalsIgnoreCase("null")) {
            // Keep only the part before any whitespace.
            ver2 = ver2.split("\\s+")[0];

            // Strip version build to compare old code with new.
            String ver1CompareString = ver1.split("\\s+")[0].split("\\(")[0];

            // ver2 is read only as deep as ver1 goes and missing parts count as 0, so a ver1 of 5
            // against 5.4.0 compares 5.0.0 with 5.0.0 and is true.
            String[] ver1Details = ver1CompareString.split("\\.");
            String[] ver2Details = ver2.split("\\.");

            // First check major, minor then build. Once any value is > return true;
            int ver1Major = 0;
            int ver1Minor = 0;
            int ver1Build = 0;

            int ver2Major = 0;
            int ver2Minor = 0;
            int ver2Build = 0;

            try {
                // Set variables
                if (ver1Details.length > 0) {
                    ver2Major = ver2Details.length > 0 ? Integer.parseInt(ver2Details[0]) : 0;
                    ver1Major = Integer.parseInt(ver1Details[0]);

                    if (ver1Details.length > 1) {
                        ver2Minor = ver2Details.length > 1 ? Integer.parseInt(ver2Details[1]) : 0;
                        ver1Minor = Integer.parseInt(ver1Details[1]);

                        if (ver1Details.length > 2) {
                            ver2Build = ver2Details.length > 2 ? Integer.parseInt(ver2Details[2]) : 0;
                            ver1Build = Integer.parseInt(ver1Details[2]);
                        }
                    }
                }

                // Majors first; a higher minor wins only with a major not lower; the build test
                // needs both higher parts at least equal. 5.3.9 against 5.4.0 fails the minor test
                // and returns false even though 9 exceeds 0.
                if (ver1Major > ver2Major) {
                    //primary
                    versionIsNewer = true;
                } else if (ver1Minor > ver2Minor && ver1Major >= ver2Major) {
                    //secondary
                    versionIsNewer = true;
                } else if (ver1Build >= ver2Build && ver1Minor >= ver2Minor && ver1Major >= ver2Major) {
                    versionIsNewer = true;
                }
            } catch (NumberFormatException ex) {
                ex.toString();
            }
        }

        // Compare values and set return value
        return versionIsNewer;
    }

    public static void showUpgradeDialog(BaseCameraActivity activity) {
        String title = AppUtils.getLocalizedString(activity, R.string.upgrade_required);
        String msg = AppUtils.getLocalizedString(activity, R.string.please_upgrade_your_plan);
        activity.showDialog(title, msg, 10);
    }

    public static void showDemoAccountDialog(BaseCameraActivity activity) {
        String title = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.demo_account);
        String msg = AppUtils.getLocalizedString(activity, R.string.settings_cant_be_changed);
        activity.showDialog(title, msg, 10);
    }


    /**
     * Convert mac address to IPv6 link local address
     */
    public static String toLinkLocalIpv6(String macAddress) {
        // Builds the modified EUI-64 link-local address: ff:fe goes between the third and fourth
        // bytes, bytes are paired into four hextets, the universal/local bit of the first byte is
        // flipped and fe80:: is prefixed. 00:1a:2b:3c:4d:5e becomes fe80::021a:2bff:fe3c:4d5e.
        // Expects six colon-separated two-digit hex bytes; null returns an empty string.
        String ipv6Address = macAddress != null ? macAddress: "";

        if(macAddress != null) {
            String macParts[] = macAddress.split(":");

            StringBuilder sbIpv6Ll  = new StringBuilder();
            for(int i=0; i<macParts.length;i++){
                if(i == 3){
                    // insert FF:FE at 3rd part of mac address.
                    sbIpv6Ll.append("ff:fe:");
                }

                sbIpv6Ll.append(macParts[i]);
                if(i != macParts.length-1) sbIpv6Ll.append(":");
            }

            macParts = sbIpv6Ll.toString().split(":");
            sbIpv6Ll.setLength(0);
            // Join mac parts in pairs to form hextets
            for(int i=0; i<macParts.length;i++) {

                sbIpv6Ll.append(macParts[i]);
                if((i+1)%2 == 0 && i != macParts.length-1) sbIpv6Ll.append(":");
            }

            // Flip the 7th bit of the first byte (universal/local bit)
            ipv6Address = sbIpv6Ll.toString();
            String MsbHextetString = ipv6Address.substring(0,2);
            int MsbHextetInt = Integer.parseInt(MsbHextetString,16);

            // string to int to binary form fillup 0 if less than 8 digits
            String msbHextetBits = String.format("%8s", Integer.toBinaryString(MsbHextetInt)).replace(' ', '0');
            StringBuilder sbMsbHextetBits = new StringBuilder(msbHextetBits);
            // Index 6 of the 8-digit most-significant-first string is the 0x02 bit, toggled either
            // way.
            if(sbMsbHextetBits.charAt(6) == '0') {
                sbMsbHextetBits.setCharAt(6, '1');
            }else{
                sbMsbHextetBits.setCharAt(6, '0');
            }

            // The flipped byte is always written in lower case while other hex digits keep the
            // input's case; leading zeros stay and nothing is compressed.
            MsbHextetString = String.format("%02x", Integer.parseInt(sbMsbHextetBits.toString(),2));
            sbIpv6Ll.setCharAt(0,MsbHextetString.charAt(0));
            sbIpv6Ll.setCharAt(1,MsbHextetString.charAt(1));
            sbIpv6Ll.insert(0, "fe80::");

            ipv6Address = sbIpv6Ll.toString();
        }


        return ipv6Address;
    }


    public static void underlineText(TextView textView){
        SpannableString content = new SpannableString(textView.getText());
        // Underlines the text as it stands now; text set later replaces the span.
        content.setSpan(new UnderlineSpan(), 0, textView.getText().length(), 0);
        textView.setText(content);
    }


    /**
     * Checks the account and starts deleting an event, on the UI thread.
     */
    public static void  runDeleteEventsOnUi(BaseCameraActivity activity, long alertId, CameraDevice camera, boolean finishactivity) {
        // The account check and any dialog run on the UI thread; the deletion itself runs on a
        // DeleteEventsThread started from there.
        DeleteEventsRunnable runnable = new DeleteEventsRunnable(activity, alertId,
                camera, finishactivity);
        activity.runOnUiThread(runnable);
    }

    public static void deleteRecursively(File fileOrDirectory) {
        // Depth-first, so each directory is emptied before its own delete; failed deletes are
        // ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) deleteRecursively(child);

        fileOrDirectory.delete();
    }

    /*
    Has multiple sub devices associated (channels)
   */
    public static boolean hasMultipleStreams(app.device.CameraDevice camera) {

        // Takes app.device.CameraDevice, a different type from the imported app.account one. More
        // than one channel, or being the imported XVR device type, gives true regardless of
        // channel count.
        if (camera.getChannelList().size() > 1) {
            return true;
        } else if (camera instanceof HikvisionXvrDevice) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes view touch area wider
     */
    public static void expandTouchArea(final View target, final View newTouchArea, final int extraPadding) {
        // Posting waits until target is laid out, when getHitRect returns real bounds. The rect is
        // in the parent's coordinates, so target should be newTouchArea's parent: padding 20 on a
        // 48 by 48 child gives an 88 by 88 touch area. A view holds one TouchDelegate, so a later
        // call on the same target replaces this one.
        target.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();

                newTouchArea.getHitRect(bounds);
                bounds.top -= extraPadding;
                bounds.left -= extraPadding;
                bounds.right += extraPadding;
                bounds.bottom += extraPadding;

                target.setTouchDelegate(new TouchDelegate(bounds, newTouchArea));
            }
        });
    }

    /**
     * Collects base id, a dot and host for each device on the given server; a null list gives an
     * empty result, and each device's serverAddress must be non-null.
     */
    public static ArrayList<String> getCameraNames(String server, ArrayList<CameraDevice> items) {
        ArrayList<String> localCamNames = new ArrayList<String>();

        if(items != null) {

            for(CameraDevice itm : items) {
                if(itm != null && itm.serverAddress.equals(server)) {
                    localCamNames.add(itm.getDeviceBaseId()+"."+itm.host);
                }
            }
        }

        return localCamNames;
    }

    /**
     * Store type 2 inserts m at index 8, before the bracket, giving 12.2.0 am(969); other types
     * get the string unchanged. getAppStoreType may run twice, querying the package manager each
     * time.
     */
    public static String getAppVersionString() {
        if (getAppStoreType() == 1) {
            return "12.2.0 a(969)";
        } else if (getAppStoreType() == 2) {
            return new StringBuffer("12.2.0 a(969)").insert(8, "m").toString();
        } else {
            return "12.2.0 a(969)";
        }
    }

    /**
     * Whether the HTTP status code means success.
     */
    public static boolean isHttpSuccess(int responseCode) {
        // Only the six listed codes count; 203 and every 3xx, 4xx and 5xx code are failures, so
        // readResponseBody reads the error stream for them.
        boolean successful = false;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:                     // 200
            case HttpURLConnection.HTTP_CREATED:                // 201
            case HttpURLConnection.HTTP_ACCEPTED:               // 202
            case HttpURLConnection.HTTP_NO_CONTENT:             // 204
            case HttpURLConnection.HTTP_RESET:                  // 205
            case HttpURLConnection.HTTP_PARTIAL:                // 206
                successful = true;
                break;
            default:
                break;
        }

        return successful;
    }

}
