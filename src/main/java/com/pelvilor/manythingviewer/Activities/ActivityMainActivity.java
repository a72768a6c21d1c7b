/*
 * Launch screen that prepares shared state and then hands off to the next screen. It starts App
 * Center analytics when an app id is configured and shows a logo chosen for the stored connect id,
 * from a drawable resource or a URL. It queues an "app" launch event, plus a "restart" event when
 * the auto-start extra is present, and stores the screen size on AccountManager. A background
 * thread then restores credentials for the login mode and picks the next screen. A push
 * notification leads to the device list, the saved lastScreen picks an account, function or camera
 * screen, and users who are not logged in get the welcome screen after two seconds.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.ImageLoaderHolder;
import app.account.KeyStoreCipher;
import app.account.Notifier;
import app.navigation.ScreenLauncher;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvilor.autostart.BroadcastReceiver;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMainActivity extends BaseCameraActivity {
    /**
     * Static, so it lasts for the whole process rather than one activity instance; the background
     * thread clears it the first time a logged-in user passes through, so the login and installer
     * loading steps run at most once per process.
     */
    public static boolean firstLaunch = true;
    /**
     * Set to true, together with pendingAlertId, when a push notification id is found; nothing in
     * this class sets it back.
     */
    public static boolean pushLaunched = false;
    public static String pendingAlertId;
    /**
     * These three login flags are read from preferences with the default "0"; only the exact
     * string "true" counts as set.
     */
    public String isLoggedIn;
    public String isLoggedInSso;
    public String isFacebookLogin;
    /**
     * Filled by readPushNotification from the "pushNotification" extra, or parsed from the intent
     * data string when that extra is absent.
     */
    public String pushNotificationId = null;
    public Intent launchIntent = null;

    public ImageView logoView = null;

    /**
     * Queues a resume event built from the reported timings and accelerations, with false as the
     * queue flag, whereas the launch event uses true.
     */
    @Override
    public void onInactivityDetected(long startTime, long endTime, long prevUserAcceleration, float prevSpeed,
                                     float userAcceleration) {
        // Only when the camera screen was the last one shown
        if (AccountManager.instance.prefs.getInt("lastScreen", 0) == 2) {
            getEventTracker().queueEvent(getEventTracker().eventBuilder.resumeEvent(startTime, endTime,
                    prevUserAcceleration, prevSpeed, userAcceleration), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //initialize App Center
        Context context = getBaseContext();
        // Read from a string resource; App Center is started only when this id is non-empty.
        String appCenterAppId = context.getString(R.string.app_center_id);

        Application app = getApplication();
        Class[] services = {Analytics.class};

        // AppCenter.start synchronizes on the shared client, which keeps concurrent onCreate calls
        // from configuring it at the same time.
        if (appCenterAppId != null && !appCenterAppId.isEmpty()) {
            AppCenter.start(app, appCenterAppId, services);
        }

        // lockPortrait runs before super.onCreate, and a true result stops all further setup right
        // after super.onCreate returns.
        boolean isTablet = lockPortrait();

        super.onCreate(savedInstanceState);

        if (isTablet) {
            return;
        }
        // launchState 1: the launch screen has already run once
        boolean proceed = true;
        // On later launches, setup continues only if readPushNotification returns true, which
        // happens unless reading the intent throws. The first launch sets launchState to 1 so that
        // ActivityPelvilorActivity.onResume stops redirecting here.
        if (ActivityPelvilorActivity.launchState == 1) {
            proceed = this.readPushNotification();
        } else {
            ActivityPelvilorActivity.launchState = 1;
        }
        if(!proceed) {
            return;
        } else {
            setContentView(R.layout.activity_main);
            RelativeLayout backgroundLayout = findViewById(R.id.mainBackground);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.pelvilor_grey_background));
            logoView = findViewById(R.id.logo);

            // Launch logo for the connect id, from the resources or from a URL
            AccountManager accountManager = AccountManager.instance;
            String connectId = accountManager.prefs.getString("connectId", "");
            String launchLogoUrl = accountManager.prefs.getString("launchLogoUrl", "");
            if(!connectId.isEmpty()) {
                // Looks up a drawable named "id_" + connectId + "_launch"; for connectId "abc"
                // that is "id_abc_launch". Any value above zero counts as found.
                int launchLogo = AppUtils.getIntConstant("id_" + connectId + "_launch", R.drawable.class);
                if(launchLogo >0){
                    logoView.setImageDrawable( getBaseContext().getResources().getDrawable(launchLogo));
                }
                // The URL image is requested after the resource image, so when both exist the
                // downloaded image replaces the resource one once it loads. The stored text "null"
                // is treated like an empty URL.
                if (launchLogoUrl != null && !launchLogoUrl.isEmpty() &&
                        !launchLogoUrl.equals("null")) {
                    ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
                    // The image loads with no delay and is cached both in memory and on disk.
                    DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
                    displayOptions.delayBeforeLoading(0);
                    displayOptions.cacheInMemory(true);
                    displayOptions.cacheOnDisk(true);
                    imageLoader.displayImage(launchLogoUrl, logoView, displayOptions.build());
                }
            }
            KeyStoreCipher kc = new KeyStoreCipher(this);
            isLoggedIn = accountManager.prefs.getString("isLoggedIn", "0");
            isLoggedInSso = accountManager.prefs.getString("isLoggedInSSO", "0");
            isFacebookLogin = accountManager.prefs.getString("facebookLogin", "0");

            LoginSession.instance.userId = AppUtils.getPhoneUid();

            MetadataUploader eventTracker = getEventTracker();
            MetadataUploader.EventBuilder eventBuilder = getEventTracker().eventBuilder;
            String OS_Version = android.os.Build.VERSION.RELEASE;
            String model = android.os.Build.MANUFACTURER
                    + android.os.Build.MODEL;
            // newEvent returns an object whose "value" object receives the launch fields. If a put
            // throws, the event is still queued with the fields added so far.
            JSONObject launchEvent = eventBuilder.newEvent("app");
            try {
                JSONObject value = launchEvent.getJSONObject("value");
                value.put("app_version", AppUtils.getAppVersionString());
                value.put("action", "launch");
                value.put("os_version", OS_Version);
                value.put("device_model", model);
            } catch (JSONException e) {
                e.getMessage();
            }
            // The launch event is queued before any restart event, so for an auto-start the launch
            // event always comes first.
            eventTracker.queueEvent(launchEvent, true);

            Intent serviceIntent = getIntent();
            if (serviceIntent != null) {
                Bundle extras = serviceIntent.getExtras();
                if (extras != null) {
                    // A start carrying the PelvilorAutoStartService extra also queues a restart
                    // event after the launch event.
                    if (extras.containsKey("PelvilorAutoStartService")) {
                        MetadataUploader restartTracker = getEventTracker();
                        JSONObject restartEvent = getEventTracker().eventBuilder.newEvent("restart");
                        try {
                            restartEvent.getJSONObject("value").put("note", "Application is restarting");
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                        restartTracker.queueEvent(restartEvent, false);
                    }
                }
            }

            // Screen size in pixels, in dp and its diagonal in inches
            DisplayMetrics metrics = new DisplayMetrics();
            // getMetrics fills the struct passed in; both pixel sizes and the density values come
            // from it.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            accountManager = AccountManager.instance;
            accountManager.screenWidth = widthPixels;
            accountManager.screenHeight = heightPixels;
            // Dividing pixels by dpi gives inches. For example, 1080 x 1920 at 480 dpi gives 2.25
            // x 4 inches, a diagonal of about 4.59 inches, and at density 3.0 the width is 360 dp.
            float widthInches = widthPixels / metrics.xdpi;
            float heightInches = heightPixels / metrics.ydpi;
            accountManager.screenDiagonalInches = Math.sqrt(heightInches * heightInches + widthInches * widthInches);
            accountManager.screenWidthDp = widthPixels / metrics.density;

            // Everything in run executes off the main thread, including the credential restore,
            // the network logins and the startActivity calls that leave this screen.
            new Thread() {
                @Override
                public void run() {
                    // 2: third-party sign-in, 0: Facebook, 1: user and password
                    if ("true".equals(isLoggedInSso)) {
                        AccountManager.instance.loginMode = 2;
                    } else if ("true".equals(isFacebookLogin)) {
                        AccountManager.instance.loginMode = 0;
                    } else {
                        AccountManager.instance.loginMode = 1;
                    }
                    AccountManager accountManager = AccountManager.instance;
                    switch (accountManager.loginMode) {
                        case 0:
                        case 1: {
                            KeyStoreCipher kc = new KeyStoreCipher(ActivityMainActivity.this);
                            String user = accountManager.prefs.getString("user", "0");
                            String epass = accountManager.prefs.getString("password", "0");
                            // When the keystore keys are not ready, the stored value is kept as
                            // the password without decryption; both fields fall back to "0" if
                            // nothing is stored.
                            if (KeyStoreCipher.keysReady) {
                                String pass = kc.decrypt(epass);
                                accountManager.email = user;
                                accountManager.password = pass;
                            } else {
                                accountManager.email = user;
                                accountManager.password = epass;
                            }
                            break;
                        }
                        case 2:  {
                            String loginToken = accountManager.prefs.getString("loginToken", "");
                            String refreshToken = accountManager.prefs.getString("ssoRefreshToken", "");
                            long uid = accountManager.prefs.getLong("uid", 0);
                            String seriesId = accountManager.prefs.getString("seriesId", "");
                            // webLoginData is rebuilt only when a login token is stored; otherwise
                            // it keeps its earlier value. Exceptions from the puts are ignored.
                            if(!loginToken.isEmpty()) {
                                try {
                                    JSONObject login = new JSONObject();
                                    accountManager.webLoginData = login;
                                    login.put("loginToken", loginToken);
                                    accountManager.webLoginData.put("ssoRefreshToken", refreshToken);
                                    accountManager.webLoginData.put("uid", uid);
                                    accountManager.webLoginData.put("seriesId", seriesId);
                                } catch (Exception e) {
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    accountManager = AccountManager.instance;
                    // Reset to false on every pass through this thread, whatever the login mode.
                    accountManager.installerInSubscriberAccount = false;
                    // 0 and 1: account screens, 2: camera
                    int screenToOpen = accountManager.prefs.getInt("lastScreen", 0);
                    if ("true".equals(isLoggedInSso) || "true".equals(isLoggedIn)) {
                        if (firstLaunch) {
                            firstLaunch = false;
                            // When the last screen was the camera (2), the login, installer load
                            // and session login are skipped. An exception stops the remaining
                            // calls in the sequence, but the launch still goes on.
                            if (screenToOpen != 2) {
                                try {
                                    AccountManager.instance.login();
                                    AccountManager.instance.loadInstaller();
                                    LoginSession.instance.tryLogin();
                                } catch (Exception e) {
                                    String ex = e.toString();
                                }
                            }
                        }
                        AccountManager.instance.applyColours(ActivityMainActivity.this.getBaseContext());

                        boolean showAlert = false;
                        // This call re-reads the intent and overwrites pushNotificationId with the
                        // extra, so a null extra here falls through to the data-string parse.
                        if (ActivityMainActivity.this.readPushNotification()) {
                            try {
                                if (ActivityMainActivity.this.pushNotificationId == null) {
                                    String encodedNotification = ActivityMainActivity.this.launchIntent.getDataString();
                                    if (encodedNotification != null) {
                                        // The text after the first "alert" is split on "/", and
                                        // its second piece becomes the id. For example,
                                        // ".../alert/12.34" gives "/12.34", then ["", "12.34"], so
                                        // the id is "12.34". A missing piece throws and is caught.
                                        ActivityMainActivity.this.pushNotificationId = encodedNotification.split("alert")[1].split("\\/")[1];
                                    }
                                }
                            } catch (Exception e) {
                                String ex = e.toString();
                            }
                            try {
                                if (ActivityMainActivity.this.pushNotificationId != null) {
                                    // lastScreen is saved as 1 and committed right away, so the
                                    // next launch goes to the account screens instead of the
                                    // camera.
                                    AccountManager.instance.prefsEditor.putInt("lastScreen", 1);
                                    AccountManager.instance.prefsEditor.commit();
                                    // The user id is the part before the first dot; for "12.34"
                                    // that is "12".
                                    String userId = ActivityMainActivity.this.pushNotificationId.split("\\.")[0];

                                    AppUtils.saveSelectedUserId(userId);
                                    ActivityMainActivity.pendingAlertId = ActivityMainActivity.this.pushNotificationId;
                                    ActivityMainActivity.pushLaunched = true;
                                    // Resets the Notifier counter and clears its recent titles so
                                    // that notification tracking starts fresh.
                                    Notifier.notificationId = 0;
                                    Notifier.recentTitles.clear();
                                    showAlert = true;
                                }
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                        if (showAlert) {
                            // Before the device list opens, every camera is selected and
                            // auto-start is turned off.
                            AccountManager.instance.selectAllCameras();
                            startActivity(new Intent(ActivityMainActivity.this, ActivityDeviceList.class));
                            BroadcastReceiver.setAutoStart(false);
                        } else if(screenToOpen == 0 || screenToOpen == 1) {
                            // Account selection opens when groups exist or there is more than one
                            // account. With a single account whose items list is empty, function
                            // selection opens instead. A null current account also leads to
                            // account selection.
                            if (AccountManager.instance.groupsJson.length() > 0 || AccountManager.instance.getAccountCount() > 1) {
                                ScreenLauncher.open(ActivityMainActivity.this, ActivitySelectUser.class);
                            } else {
                                if(AccountManager.instance.currentAccount != null && AccountManager.instance.currentAccount.items.size() == 0){
                                    ScreenLauncher.open(ActivityMainActivity.this, ActivitySelectFunction.class);
                                }
                                else {
                                    ScreenLauncher.open(ActivityMainActivity.this, ActivitySelectUser.class);
                                }
                            }

                        } else if(screenToOpen == 2){
                            // A lastScreen value other than 0, 1 or 2 opens no screen, and the app
                            // stays on this launch screen.
                            ScreenLauncher.open(ActivityMainActivity.this, ActivityCamera.class);
                        }
                    } else {
                        try {
                            // Users who are not logged in stay on the launch screen for about two
                            // seconds before the welcome screen opens; an interrupt shortens this
                            // wait.
                            Thread.sleep(2000);
                        } catch(InterruptedException ex) {
                        }
                        ScreenLauncher.open(ActivityMainActivity.this, ActivityWelcomeScreen.class);
                    }
                }
            }.start();
            // for color
            if (Build.VERSION.SDK_INT > 20) {
                Window window = getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
            }

        }
    }

    /**
     * Returns true whenever the intent can be read, even when it has no "pushNotification" extra
     * and the id is therefore null. It returns false only if reading the intent throws.
     */
    public final boolean readPushNotification() {
        try {
            launchIntent = this.getIntent();
            pushNotificationId = launchIntent.getStringExtra("pushNotification");
            return true;
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored on the launch screen
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
