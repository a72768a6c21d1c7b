/*
 * Base activity that keeps app-wide camera state in static fields and gives every screen the same
 * lifecycle bookkeeping, dialogs, fragment swaps, slide transitions and stream handling. onResume
 * registers a connectivity receiver, starts a fresh PeriodicTask on its own handler thread and
 * measures how long the app was paused; onPause undoes each step and records the pause time that
 * the next onResume reads. onStop, onStart and onWindowFocusChanged share static flags so that
 * leaving the app queues one "background" event and coming back queues one "foreground" event
 * through the lazily built event tracker. Every startActivity goes through
 * startActivityWithRedirect, which may change the target screen or delay it after a recent unlink.
 * Several empty hooks, such as onWentOnline and onInactivityDetected, are called from here and do
 * nothing unless overridden.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityMainActivity;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.Activities.ActivitySelectUser;
import com.pelvilor.manythingviewer.Activities.NetworkAgnostic.NetworkAgnosticActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.account.AccountManager;
import app.account.AccountPlan;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.CameraStream;
import app.account.DeviceInfo;
import app.account.PeriodicTask;
import app.account.PopupDialogFragment;
import app.account.SessionStore;
import app.account.CameraSettingsManager;
import app.session.AccountInfo;
import app.device.control.TaskDispatcher;
import app.service.ServiceLocator;
import app.stream.LiveCommandHandler;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.stream.SyncHelper;
import app.util.AppUtils;
import cloud.pelrerix.UnlinkPresenter;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("Registered")
public abstract class BaseCameraActivity extends AppCompatActivity {

    /**
     * Shared by all activities; startStream creates, swaps and starts them, and onResume and
     * onPause set their paused flag.
     */
    public static LiveCommandHandler liveStream, eventsStream;
    /**
     * Set in onCreate to the activity being created, so it refers to the most recently created
     * one.
     */
    public static BaseCameraActivity instance;
    public static CameraDevice currentDevice;
    public static CameraStream currentUser;
    public static DeviceInfo currentChannel=null;
    /**
     * pendingForeground is raised by onStop when the app leaves the foreground and consumed by the
     * next onStart; skipNextStop, when set, makes one such onStop skip the background event and
     * then clears itself.
     */
    public static boolean pendingForeground = false, skipNextStop = false;
    public static int sessionCount = 1;
    /**
     * hasFocus mirrors the last window focus change; backPressed makes the focus loss after a back
     * press count as still focused, so navigating back inside the app is not logged as going to
     * the background.
     */
    public static boolean hasFocus, backPressed = false;
    /**
     * True while the last connectivity check found no network; only checkConnectivity changes it.
     */
    public static volatile boolean offline;
    /**
     * Created in onCreate and disposed in onDestroy; the delayed-launch timer from
     * startActivityWithRedirect is added here so it is dropped if the activity is destroyed first.
     */
    public CompositeDisposable disposables;
    public BaseFragment currentFragment;
    public PopupDialogFragment dialogFragment;
    public MetadataUploader eventTracker;
    /**
     * While true, startActivityWithRedirect and launchAfterDismiss skip their slide transition.
     */
    public boolean startingActivity = false;
    /**
     * Owned by the resumed activity: onResume replaces it with a new task and onPause stops and
     * clears it.
     */
    public PeriodicTask periodicTask;

    /**
     * Runs when the unlink delay timer completes: closes the progress popup, ignoring errors such
     * as dismissing after state was saved, then starts the intent through startActivityDirectly,
     * which bypasses this class's startActivity override so the redirect and delay logic does not
     * run a second time.
     */
    public static void launchAfterDismiss(final BaseCameraActivity activity, final PopupDialogFragment popup, final Intent i) {
        if (popup != null)
            try {
                popup.dismiss();
            } catch (Exception ex) {
            }
        activity.startActivityDirectly(i);
        if (!activity.startingActivity)
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A new receiver is registered in each onResume and unregistered in onPause.
     */
    public BroadcastReceiver connectivityReceiver;

    /**
     * Fires onWentOnline or onWentOffline only when the network state differs from the stored
     * flag, shows the no-internet dialog on every check that finds no network, and fires
     * onCameraStateChanged if ActivityCamera.cameraStateCode changed while the check ran.
     */
    public void checkConnectivity() {
        // offlineWas is the inverse of offline, true while online; e.g. offline=true with a
        // connected result makes newConnected && !offlineWas true, so onWentOnline runs.
        boolean offlineWas = !offline;

        // Snapshot taken before the hooks run, so a change made inside onWentOnline or
        // onWentOffline is caught at the end.
        int cameraStateChanged = ActivityCamera.cameraStateCode;
        boolean newConnected = false;
        // A check that throws leaves newConnected false, so it counts as disconnected.
        try {
            newConnected = AppUtils.checkNetworkConnected(this);
        } catch (Exception e) {
            e.toString();
        }
        // Became online and is in offline state
        if (newConnected && !offlineWas) {
            offline = false;
            onWentOnline();
        }

        // Became offline and is in online state
        if (!newConnected && offlineWas) {
            offline = true;
            onWentOffline();
        }

        // Shown on each disconnected check, not only on the transition; showNoInternetDialog skips
        // it while another dialog is visible.
        if (!newConnected)
            showNoInternetDialog();

        if (cameraStateChanged != ActivityCamera.cameraStateCode)
            onCameraStateChanged();
    }

    public void onWentOnline() {
    }

    public void onWentOffline() {
    }

    public void onCameraStateChanged() {
    }

    /**
     * Called when the camera reports that the HD still it was asked for has been taken.
     */
    public void onHdStillTaken() {
    }

    /**
     * Errors from dismissing, such as after the state was saved, are ignored.
     */
    public void dismissDialog() {
        try {
            if (dialogFragment != null && dialogFragment.isVisible()) {
                dialogFragment.dismiss();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Returns the position in currentDevice.streams whose clipId matches currentUser. Returns 0
     * when there is no match or state is missing, so 0 can also mean "not found".
     */
    public int findUserIndex() {
        int userIndex = 0;
        if (currentUser != null && currentDevice != null && currentDevice.streams != null) {
            for (int i = 0; i < currentDevice.streams.size(); i++) {
                if (currentUser.clipId.equals(currentDevice.streams.get(i).clipId)) {
                    userIndex = i;
                    break;
                }
            }
        }
        return userIndex;
    }

    public CameraDevice getDevice2() {
        return currentDevice;
    }

    public CameraDevice getDeviceAt(int index) {
        return AccountManager.instance.visibleDevices.get(index);
    }

    /**
     * Matches on fileSize rather than identity, so the first event with the same fileSize wins; 0
     * also means no match or missing state.
     */
    public int findChannelIndex() {
        int channelIndex = 0;
        if (currentChannel != null && currentDevice != null && currentDevice.events != null) {
            for (int i = 0; i < currentDevice.events.size(); i++) {
                if (currentChannel.fileSize == currentDevice.events.get(i).fileSize) {
                    channelIndex = i;
                    break;
                }
            }
        }
        return channelIndex;
    }

    /**
     * Lazily binds the shared MetadataUploader.instance and gives it a settings manager for a
     * device whose id is the phone uid and whose server is the login session's logger server;
     * later calls reuse the field.
     */
    public MetadataUploader getEventTracker() {
        if (eventTracker == null) {
            eventTracker = MetadataUploader.instance;
            CameraDevice device = new CameraDevice();
            device.deviceId = AppUtils.getPhoneUid();
            device.serverAddress = LoginSession.instance.loggerServer;
            eventTracker.settingsManager = new CameraSettingsManager(device, this);
        }
        return eventTracker;
    }

    /**
     * Handles a pending push alert id of the form uid.host: the uid must belong to a logged-in
     * account, then the device is found by host among visible devices, or failing that among all
     * devices, where a match is made visible again and removed from the hidden ids. pendingAlertId
     * is cleared in both outcomes. Returns true only after opening the cover-flow screen, which
     * needs a found device and pushLaunched set.
     */
    public boolean redirectForPush() {

        boolean pushNotificationRedirected = false;
        if (ActivityMainActivity.pendingAlertId != null) {
            // split takes a regex, so the dot is escaped; e.g. "u1.cam7" gives uid "u1" and host
            // "cam7".
            String[] s = ActivityMainActivity.pendingAlertId.split("\\.");
            String uid = s[0];
            boolean canViewDevice = false;
            boolean foundDevice = false;
            for (String accountUid : AccountManager.instance.accountsByUid.keySet()) {
                if (uid.equals(accountUid)) {
                    canViewDevice = true;
                    break;
                }
            }
            if (!canViewDevice) {
                //show dialog
                AnalyticsLogger.logPopup("login_no_longer_valid_p");
                showDialog(
                        AppUtils.getLocalizedString(this, R.string.error),
                        AppUtils.getLocalizedString(this, R.string.alert_for_different_user),
                        0);
                ActivityMainActivity.pendingAlertId = null;
            } else {
                String host = s[1];

                for (int i = 0; i < AccountManager.instance.visibleDevices.size(); i++) {
                    if (AccountManager.instance.visibleDevices.get(i).host.equalsIgnoreCase(host)) {
                        currentDevice = AccountManager.instance.visibleDevices.get(i);
                        foundDevice = true;
                        break;
                    }
                }

                if (!foundDevice) {
                    // Fallback for a device that is not in the visible list, such as one the user
                    // hid.
                    for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
                        if (AccountManager.instance.devices.get(i).host.equalsIgnoreCase(host)) {
                            AccountManager.instance.visibleDevices.add(AccountManager.instance.devices.get(i));
                            currentDevice = AccountManager.instance.devices.get(i);
                            foundDevice = true;
                            for (int j = 0; j < AccountManager.instance.hiddenDeviceIds.size(); j++) {
                                if (AccountManager.instance.hiddenDeviceIds.get(j).equalsIgnoreCase(host)) {
                                    AccountManager.instance.hiddenDeviceIds.remove(j);
                                    AccountManager.instance.saveHiddenIds();
                                }
                            }
                        }
                    }
                }

                ActivityMainActivity.pendingAlertId = null;

                if (foundDevice) {
                    pushNotificationRedirected = true;
                }
            }
        }

        // Both failure paths only log an analytics event and return false.
        if (pushNotificationRedirected) {
            if (currentDevice != null) {
                AnalyticsLogger.logPageView("device_dtls_v");
                // The flag is reset after opening the screen, so this redirect happens once per
                // push launch.
                if (ActivityMainActivity.pushLaunched) {
                    Intent i = new Intent(BaseCameraActivity.this, ActivityCoverFlowStream.class);
                    startActivity(i);
                    ActivityMainActivity.pushLaunched = false;
                    return true;
                }
            } else {
                AnalyticsLogger.logCustomEvent("pushNotificationRedirectionNeeded - getDevice() == null");
            }
        } else {
            AnalyticsLogger.logCustomEvent("pushNotificationRedirectionNeeded - canViewDevice() == false");
        }
        return false;
    }

    public void showNoInternetDialog() {
        if (this.dialogFragment == null || (!this.dialogFragment.isVisible()))
            showDialog(
                    getString(R.string.no_internet_connection),
                    getString(R.string.please_attempt_reconnect_internet),
                    11);
    }

    /**
     * Returns true, after requesting portrait, only when the portrait_only resource is set and the
     * current orientation is not portrait; otherwise leaves orientation alone and returns false.
     */
    public boolean lockPortrait() {
        boolean isLandscape = getResources().getBoolean(R.bool.portrait_only) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        if (isLandscape)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return isLandscape;
    }

    public void stopStreams() {
        if (liveStream != null && liveStream.isRunning()) {
            liveStream.stop();
            liveStream.start2();
        }
        if (eventsStream != null && eventsStream.isRunning()) {
            eventsStream.stop();
            eventsStream.start2();
        }
    }

    /**
     * setStatusBarColor exists from API 21; color must be a string Color.parseColor accepts, such
     * as "#RRGGBB", or it throws IllegalArgumentException.
     */
    @TargetApi(21)
    public void setStatusBarColor2(String color) {
        if (Build.VERSION.SDK_INT > 20) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.parseColor(color));
        }

    }

    /**
     * Returns the one account that has at least one item, or null when none or several do; e.g. A
     * with 2 items and B with 0 gives usersFound 1, so A is returned.
     */
    public SessionStore findSingleUser() {
        SessionStore muser = new SessionStore();
        boolean foundSingleUser = false;
        int usersFound = 0;
        for (String accountId : AccountManager.instance.accountsByUid.keySet()) {
            if (AccountManager.instance.accountsByUid.get(accountId).items.size() > 0) {
                muser = AccountManager.instance.accountsByUid.get(accountId);
                usersFound++;
            }
        }
        if (usersFound == 1)
            foundSingleUser = true;
        return (foundSingleUser) ? muser : null;
    }

    /**
     * Stores the new dialog in dialogFragment so dismissDialog and showNoInternetDialog can see
     * it; a failing show, such as after state was saved, is ignored.
     */
    public void showDialog(String title, String message, int resultCode) {
        try {
            dialogFragment = PopupDialogFragment.create(title, message, resultCode);
            dialogFragment.show(getFragmentManager(), "dialog");
        } catch (Exception ex) {
        }
    }

    public void showDialogWithListener(String title, String message, int resultCode, PopupDialogFragment.DialogCallback callback) {
        try {
            dialogFragment = PopupDialogFragment.createWithCallback(title, message, resultCode, callback);
            dialogFragment.show(getFragmentManager(), "dialog");
        } catch (Exception ex) {
        }
    }

    /**
     * commitAllowingStateLoss avoids the exception a normal commit throws after
     * onSaveInstanceState, at the cost that the swap may be lost on restore; the back stack entry
     * lets back undo it.
     */
    public void replaceFragment(BaseFragment fragment) {
        currentFragment = fragment;
        hideKeyboard();
        // Replace the container's fragment and add the transaction to the back stack
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fragmentContainer, fragment, null);
        beginTransaction.addToBackStack(null);
        beginTransaction.commitAllowingStateLoss();

    }

    /**
     * hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null)
            keyboard.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * Outside the main screen a back press marks the next focus loss as in-app; the clip creation
     * screen slides down, others slide back to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!(this instanceof ActivityMainActivity))
            backPressed = true;
        getLocalClassName();
        if (this instanceof ActivityPublicClipCreation) {
            overridePendingTransition(R.anim.stay, R.anim.slide_top_to_bottom);
        } else
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    public void startActivityWithoutAnim(Intent intent) {
        startingActivity = true;
        super.startActivity(intent);
        startingActivity = false;
    }

    /**
     * Gives result launches the same forward slide as startActivityWithRedirect, since they do not
     * pass through it.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Logs the return to the app once, only when the previous onStop flagged a trip to the
     * background.
     */
    @Override
    public void onStart() {
        if (pendingForeground) {
            pendingForeground = false;
            getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("foreground"), true);
            AnalyticsLogger.logEvent("app_open", null);
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Only a stop without window focus counts as leaving the app; skipNextStop suppresses one such
     * event.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!hasFocus) {
            if (!skipNextStop) {
                pendingForeground = true;
                getEventTracker().queueEvent(getEventTracker().eventBuilder.appEvent("background"), true);
            } else {
                skipNextStop = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getDelegate().applyDayNight();
        instance = this;
        disposables = new CompositeDisposable();

        if (Build.VERSION.SDK_INT > 20) {
            Window window = this.getWindow();
            // Clearing translucent status and drawing system bar backgrounds lets
            // setStatusBarColor take effect; the color is the navigation colour of the object
            // ServiceLocator.get() returns, cast to AccountInfo.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(((AccountInfo) ServiceLocator.get()).colours.navigation));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Missing keys default to now, so the first resume sees no pause; e.g. paused at 10,000 ms
        // and resumed at 12,500 ms gives 2500/1000 = 2 > 1 and fires onInactivityDetected, while a
        // 1999 ms pause gives 1 and does not.
        long currTime = System.currentTimeMillis();
        long pauseTime = AccountManager.instance.prefs.getLong("PauseLength", currTime);
        long lastResumeTime = AccountManager.instance.prefs.getLong("TimeSinceLastResume", currTime);
        float lastMovement = AccountManager.instance.prefs.getFloat("ImmediateMovement", 0);
        float aveMovement = AccountManager.instance.prefs.getFloat("PastMovement", 0);
        // Each value is written with its own synchronous commit; the movement values are reset to
        // 0 once read.
        AccountManager.instance.prefs.edit().putLong("TimeSinceLastResume", currTime).commit();
        AccountManager.instance.prefs.edit().putFloat("ImmediateMovement", 0).commit();
        AccountManager.instance.prefs.edit().putFloat("PastMovement", 0).commit();
        if (((currTime - pauseTime) / 1000 > 1)) {
            onInactivityDetected(currTime, lastResumeTime, pauseTime, lastMovement, aveMovement);
        }

        try {
            // A failed registration is swallowed, leaving the field set but unregistered, which
            // the unregister in onPause also tolerates.
            connectivityReceiver = new SessionRefreshReceiver(this);
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        } catch (Exception e) {
            e.toString();
        }
        // A task still running from an earlier resume is stopped first, so this activity never
        // keeps two ticking.
        if (periodicTask != null && periodicTask.running) {
            periodicTask.stop();
        }
        PeriodicTask task = new PeriodicTask(new ClipSessionBinder(this));
        periodicTask = task;
        // Start the task once on its own handler thread
        synchronized (task.lock) {
            // running is checked and set while holding task.lock; the HandlerThread and its
            // Handler are made only when absent, and posting tick runs it on that thread.
            if (!task.running) {
                task.running = true;
                if (task.thread == null) {
                    (task.thread = new HandlerThread(PeriodicTask.class.getSimpleName())).start();
                }
                if (task.handler == null) {
                    task.handler = new Handler(task.thread.getLooper());
                }
                task.handler.post(task.tick);
            }
        }
        // True only between onResume and onPause.
        SyncHelper.ready = true;

        if (liveStream != null)
            liveStream.setPaused(true);
        if (eventsStream != null)
            eventsStream.setPaused(true);
    }

    public void onSessionResumed() {
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, e.g. when registration failed in onResume; that is swallowed.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.toString();
        }
        if (periodicTask != null) {
            periodicTask.stop();
            periodicTask = null;
        }

        SyncHelper.ready = false;

        if (liveStream != null)
            liveStream.setPaused(false);
        if (eventsStream != null)
            eventsStream.setPaused(false);

        // Read as PauseLength by the next onResume to measure how long the app was away.
        long currTime=System.currentTimeMillis();
        AccountManager.instance.prefs.edit().putLong("PauseLength", currTime).commit();
    }

    public void onInactivityDetected(long currentTime, long lastResumeTime, long lastPauseTime,
                                     float lastMovement, float aveMovement) {
    }

    public void onSessionPaused() {

    }

    public void onHidden() {

    }

    /**
     * The assignment through this writes the static field; after a back press the first focus loss
     * is overridden to true so onStop does not treat it as leaving the app.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (backPressed && !hasFocus) {
            backPressed = false;
            this.hasFocus = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * For "events", the handler is reused unless the new prefs name a different camera deviceId,
     * in which case the old one is stopped and replaced; camera and prefs are always rebound, and
     * it is started if not running.
     */
    public final void startStream(String name, CameraSettingsManager prefs) {
        if (name == "events") {
            if (eventsStream == null) {
                eventsStream = new LiveCommandHandler(name, prefs, this);
            } else if (prefs != null && eventsStream.prefs != null && prefs.camera.deviceId != null
                    && !prefs.camera.deviceId.equals(eventsStream.prefs.camera.deviceId)) {
                if (eventsStream.isRunning())
                    eventsStream.stop();
                eventsStream = new LiveCommandHandler(name, prefs, this);
            }
            eventsStream.camera = this;
            eventsStream.prefs = prefs;

            // On the camera screen the live handler is stopped and dropped so only the events
            // handler runs.
            if (this instanceof ActivityCamera && liveStream != null) {
                if (liveStream.isRunning())
                    liveStream.stop();
                liveStream = null;
            }

            if (!eventsStream.isRunning()) {
                eventsStream.start2();
            }
        } else if (name == "live") {
            if (eventsStream != null) {
                if (eventsStream.isRunning())
                    eventsStream.stop();
                eventsStream = null;
            }
            if (liveStream == null)
                liveStream = new LiveCommandHandler(name, prefs, this);
            liveStream.camera = this;
            liveStream.prefs = prefs;
            if (!liveStream.isRunning())
                liveStream.start2();
        }
    }

    /**
     * Sets the poller's running flag to false; does nothing when the tracker or its poller is
     * absent.
     */
    public void resetPlayerFlag() {
        if (eventTracker != null && eventTracker.poller != null) {
            eventTracker.poller.running = false;
        }
    }

    /**
     * Marks each event hidden when it is older than the plan's effectiveMaxAge; e.g. with a max
     * age of 86,400,000 ms, an event created two days ago is hidden and one created an hour ago is
     * shown. With no plan the flags are left as they are.
     */
    public void updateClipAvailability() {
        for (int k = 0; k < AccountManager.instance.visibleDevices.size(); k++) {
            CameraDevice device = AccountManager.instance.visibleDevices.get(k);
            if (device == null || device.events == null)
                continue;
            for (int j = 0; j < device.events.size(); j++) {
                DeviceInfo channel = device.events.get(j);
                AccountPlan planProfile = AccountManager.instance.subscription;
                if (planProfile != null) {
                    if (channel.createdAt > System.currentTimeMillis() - (planProfile.effectiveMaxAge))
                        channel.isHidden = false;
                    else
                        channel.isHidden = true;
                }
            }
        }
    }

    /**
     * Routes every plain launch through the redirect logic with CLEAR_TOP set.
     */
    @Override
    public void startActivity(Intent intent) {
        startActivityWithRedirect(intent, true);
    }

    /**
     * With new_task, CLEAR_TOP brings an existing instance of the target forward and finishes the
     * activities above it.
     */
    public void startActivityWithRedirect(Intent intent, boolean new_task) {
        if (new_task)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // An account picker request goes straight to the device list when there is no groups JSON
        // and the choice is clear: with fewer than two accounts the loop sets each in turn as
        // current, leaving the last one iterated; otherwise findSingleUser picks the only account
        // with items, and with none or several the picker opens as asked.
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ActivitySelectUser.class.getName())) {

            if (AccountManager.instance.groupsJson.length() <= 0) {
                if (AccountManager.instance.getAccountCount() < 2) {
                    for (String accountUid : AccountManager.instance.accountsByUid.keySet()) {
                        AccountManager.instance.setCurrentAccount(AccountManager.instance.accountsByUid.get(accountUid));
                    }
                    intent.setClass(this, ActivityDeviceList.class);
                } else {
                    SessionStore muser = findSingleUser();
                    if (muser != null) {
                        AccountManager.instance.setCurrentAccount(muser);
                        intent.setClass(this, ActivityDeviceList.class);
                    }
                }
            }
        }
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NetworkAgnosticActivity.class.getName())) {
            final SharedPreferences prefs = PelvilorApplication.appContext.getSharedPreferences(UnlinkPresenter.class.getSimpleName(), Context.MODE_PRIVATE);
            long unlinkCompleteTime = prefs.getLong("lastUnlinkMs", 0L);
            // Open the screen only once 30 seconds have passed since the last unlink
            long delay = 1000 * 20 + 1000 * 10;
            // Subtracts the time since the last unlink; e.g. an unlink 12 s ago gives 30000 -
            // 12000 = 18000 ms, and a missing timestamp of 0 gives a large negative value clamped
            // to 0.
            delay -= System.currentTimeMillis() - unlinkCompleteTime;
            delay = Math.max(0L, delay);

            PopupDialogFragment progress = PopupDialogFragment.create(getString(R.string.please_wait), "", 3);

            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();
            Objects.requireNonNull(unit, "unit is null");
            Objects.requireNonNull(scheduler, "scheduler is null");
            // The timer waits on the computation scheduler and emits on the main thread;
            // TaskDispatcher runs on subscribe with the progress popup and code 11, and completion
            // calls launchAfterDismiss with the intent.
            Observable<Long> timer = Observable.timer(Math.max(delay, 0L), unit, scheduler).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new TaskDispatcher(this, progress, 11));
            Disposable subscribe = timer.doOnComplete(() -> launchAfterDismiss(this, progress, intent)).subscribe();
            // Kept in disposables, which onDestroy disposes.
            disposables.add(subscribe);
        } else {
            super.startActivity(intent);
            // Skipped while startingActivity is set; otherwise the new screen slides in from the
            // right.
            if (!startingActivity)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void stopEventTracker() {
        if (eventTracker != null)
            eventTracker.startPoller();
    }

    /**
     * Calls the framework's startActivity, bypassing this class's override and its redirect logic.
     */
    private void startActivityDirectly(Intent intent) {
        super.startActivity(intent);
    }
}
