/*
 * Runs a step-by-step wizard for installing a cloud adapter and picking the cameras behind it.
 * Each step is a fragment that reports back through one of the listener interfaces, and each
 * callback reacts by swapping in the next fragment with replaceFragment. The steps share state
 * kept on the activity: discoveredCameras, supplied by discovery; selectedCamera, set once an
 * entered cloud id matches a discovered device; selectedCameraList; and camerasByHostKey, which
 * collects devices added by IP or ONVIF. Most steps also call sendSetupEvent, which builds a JSON
 * payload from that state and queues it as a "ca_setup" settings event. Back presses log
 * step-specific analytics, then pop the step, finish the activity, or rerun the login flow through
 * LoginTask.
 */
package com.pelvilor.manythingviewer.Activities.CAInstallation;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.KeyStoreCipher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.evvinor.ui.AddOnvifViaIpFragment;
import app.evvinor.ui.AddViaIpFragment;
import app.evvinor.ui.CameraSelectFragment;
import app.evvinor.ui.CloudDiscoveredFragment;
import app.evvinor.ui.CloudDiscoveryFragment;
import app.evvinor.ui.CloudIdNotFoundFragment;
import app.evvinor.ui.CompatibleCamerasFragment;
import app.evvinor.ui.CompatibleRecordersFragment;
import app.evvinor.ui.DiscoveryFragment;
import app.evvinor.ui.EnterCloudIdFragment;
import app.evvinor.ui.HaveRecorderFragment;
import app.evvinor.ui.InstallTypeFragment;
import app.evvinor.ui.InstallationErrorFragment;
import app.evvinor.ui.InstallationProgressFragment;
import app.evvinor.ui.RecorderMonitorQuestionFragment;
import app.evvinor.ui.VideoFragment;

import app.playback.callbacks.DeferredUiTask;

import app.setup.CloudSetupFragment;

import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.Activities.ActivitySelectFunction;
import com.pelvilor.manythingviewer.R;

import app.device.setup.CompatibilityConfigLoader;

import app.device.control.RunnableTask;

import app.device.CameraDevice;

import app.poll.HeaderView;

import installhost.CameraHeaderHost;
import installhost.DeviceEventListener;
import installhost.InstallStepHost;

import app.onvif.OnvifDevice;

import app.stream.LoginSession;

import g.StringConcat;

import app.ui.BaseFragment;

import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAInstallationActivity extends ActivityPelvilorActivity implements DiscoveryFragment.DiscoveryListener,
		EnterCloudIdFragment.OnEnterCloudIdListener,
		EnterCloudIdFragment.OnAdapterSearchRetryListener,
		CloudDiscoveryFragment.CloudIdListener,
		CloudIdNotFoundFragment.OnRetryClickListener,
		CloudDiscoveredFragment.CloudDiscoveredListener,
        CameraHeaderHost,
		CameraSelectFragment.CameraSelectionListener,
        CloudSetupFragment.CloudAdapterUpdateListener,
		AddViaIpFragment.OnDevicesAddedViaIpListener,
        DeviceEventListener,
		InstallTypeFragment.OnInstallTypeSelectedListener,
        HaveRecorderFragment.HaveRecorderListener,
        CompatibleRecordersFragment.CompatibleRecordersListener,
        RecorderMonitorQuestionFragment.OnHasMonitorKeyboardMouseListener,
        VideoFragment.VideoContinueListener,
        CompatibleCamerasFragment.OnCompatibleRecorderListener,
        AddOnvifViaIpFragment.OnOnvifDeviceAddedViaIpListener, InstallStepHost {

    public final String logTag = CAInstallationActivity.class.getSimpleName();

    // Common
    public HeaderView headerBar;
    public int currentStep;
    public static final int INITIAL_STEP = 0;

    /**
     * Keyed by hostname concatenated with channel, so hostname "cam1" on channel 2 gives the key
     * "cam12". The first device stored under a key is kept, and later devices with the same key
     * are ignored.
     */
    public final Map<String, CameraDevice> camerasByHostKey = new HashMap<>();

    /**
     * Starts true so that the broadcast delivered right after registration is skipped.
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering the receiver replays the current
     * state at once.
     */
    public boolean ignoreNextNetworkEvent = true;

    //region Devices

    public List<CameraDevice> discoveredCameras;

    /**
     * Set only in onCloudIdEntered, when a discovered device's salted hash matches the entered id.
     * It is read by sendSetupEvent, onRestartComplete, onCamerasSelected and
     * rebootRetryButtonPressed, and stays null until a match is found.
     */
    public CameraDevice selectedCamera;

    /**
     * Replaced wholesale by onCamerasUpdated and onCamerasSelected, and cleared when Back is
     * pressed on the install-type step.
     */
    public List<CameraDevice> selectedCameraList;

    /**
     * Created in onCreate. LoginTask uses it to encrypt the password before storing it, but only
     * when KeyStoreCipher.keysReady is set.
     */
    public KeyStoreCipher credentialCipher;

    //endregion

    //region Devices Variables

    @Override
    public Map<String, CameraDevice> getCamerasByHostKey() {

        // Returns the field itself, so devices a caller adds to or removes from the map change the
        // wizard's own collection.
        return camerasByHostKey;
    }

    //endregion

    public boolean loginFlowActive;
    /**
     * Stays an empty object unless onCreate can parse the "compatible_devices" preference or its
     * built-in default JSON.
     */
    public JSONObject compatibleDevices = new JSONObject();

    //region Device Listeners

    @Override
    public void onDevicesAdded(List<CameraDevice> cameraList) {
        // Only the first device per hostname+channel key is stored, so devices repeated across
        // callbacks are not duplicated. The UI task is posted whether or not anything new was
        // added.
        for (CameraDevice camera : cameraList) {
            if (!camerasByHostKey.containsKey(camera.hostname + camera.channel)) {
                camerasByHostKey.put(camera.hostname + camera.channel, camera);
            }
        }

        // runOnUiThread runs the task at once when already on the UI thread, and otherwise queues
        // it there.
        runOnUiThread(new DeferredUiTask(this, 6));
    }

    @Override
    public void onCamerasUpdated(List<CameraDevice> cameraList) {
        // Keeps the caller's list by reference, so later changes to that list show up here too.
        selectedCameraList = cameraList;
    }

    @Override
    public void onDetailsClicked() {
        // Prefills the entry screen with targetIpAddress, which onCloudIdEntered sets to the id
        // that failed to match, so the user can correct that id rather than retype it.
        EnterCloudIdFragment fragment = new EnterCloudIdFragment();
        fragment.cloudId = targetIpAddress;
        replaceFragment(fragment);
    }

    //endregion

    //region Properties

    public String targetIpAddress;

    @Override
    public HeaderView getHeaderBar() {

        return headerBar;
    }

    //endregion

    public Fragment currentFragment2;

    @Override
    public void setCurrentFragment(Fragment fragment) {

        // Fragments report themselves here as they are shown. onBackPressed and onRestartComplete
        // branch on the stored value, so a fragment that skips this call leaves them reacting to
        // the previous step.
        currentFragment2 = fragment;
    }

    @Override
    public Fragment getCurrentFragment() {

        return currentFragment2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cainstallation);

        // Header Bar
        headerBar = new HeaderView((RelativeLayout)findViewById(R.id.header), this);
        headerBar.setTitleVisibility(View.VISIBLE);
        // The title is set once here and is not changed by any step in this class.
        headerBar.titleEdit.setText(getString(R.string.install_cloud_adapter));

        // The wizard always begins at cloud-id entry. onCloudIdEntered then needs
        // discoveredCameras, which only onDevicesFound supplies, to have been set by that time.
        replaceFragment(new EnterCloudIdFragment());

        // Registration comes after ignoreNextNetworkEvent is already true, so the immediate sticky
        // delivery is swallowed by the receiver.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // At this point selectedCamera is still null, so the queued payload holds only the action
        // and no adapter section.
        sendSetupEvent("start_wizard", null, null);

        credentialCipher = new KeyStoreCipher(this);

        // LoginTask reads this flag before showing login-timeout or server-error feedback, and no
        // code in this class clears it.
        loginFlowActive = true;

        try {
            // Uses the stored "compatible_devices" JSON, or the built-in recorder and camera
            // vendor lists when none is stored. If parsing fails, the empty object from the field
            // initialiser is kept.
            compatibleDevices = new JSONObject(AccountManager.instance.prefs.getString("compatible_devices", "{\"recorders\": [\"hikvision\",\"OEM\"],\"cameras\": [\"hikvision\",\"axis\"]}"));
        } catch (JSONException e) {
            e.toString();
        }

        // Load device compatibility config
        CompatibilityConfigLoader loader = new CompatibilityConfigLoader(this);
        // Starts loading the compatibility config once the activity's views and state are ready.
        loader.start();
    }

    //region Login

    public class LoginTask extends AsyncTask {
        /**
         * Both flags start true, meaning failure is assumed until a step proves otherwise. If
         * register fails, login is never attempted and loginNotVerified stays true.
         */
        public boolean loginRequestFailed = true;
        public boolean loginNotVerified = true;
        public String username = "";
        public String password = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The progress dialog opened here is closed first thing in onPostExecute.
            showDialog("", "", 3);

            AccountManager account = AccountManager.instance;
            // The SSO state and code verifier are copied into this task's username and password
            // fields before resetAppData runs, and doInBackground later writes them back as the
            // account's email and password.
            account.loginMode = 1;
            username = account.ssoState;
            password = account.ssoCodeVerifier;
            AppUtils.resetAppData(getApplicationContext());
        }

        @Override
        public Object doInBackground(Object[] objects) {

            // Perform register.
            AccountManager account = AccountManager.instance;
            account.email = username;
            account.password = password;
            // Registration must succeed before login is tried, and login must succeed before the
            // installer config is loaded and the login session is started.
            loginRequestFailed = account.register(false) == false;

            // Log in once registered
            if (!loginRequestFailed) {
                loginNotVerified = account.login() == false;
            }

            // Load Installer Config
            if (!loginNotVerified) {
                account.loadInstaller();
            }

            // Start the login session
            if (!loginNotVerified) {
                LoginSession.instance.tryLogin();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            // The dialog is dismissed before any result dialog, so the two never stack.
            dismissDialog();

            // Login with Server
            if (loginRequestFailed && AccountManager.instance.registerError != null) {
                // bad username or password
                AnalyticsLogger.logPopup("login_register_error_p");

                // Known server messages are matched ignoring case and replaced with localized
                // strings. Any other message is shown to the user exactly as received.
                String s = AccountManager.instance.registerError;
                // translate error messages to local language
                if ("Sorry, unknown email/password".equalsIgnoreCase(s))
                    s = getResources().getString(R.string.unknown_email_password);
                else if ("Unknown username/password".equalsIgnoreCase(s))
                    s = getResources().getString(R.string.unknown_username_password);
                else if ("Unknown user/password".equalsIgnoreCase(s))
                    s = getResources().getString(R.string.unknown_user_password);
                else if ("Facebook id is different".equalsIgnoreCase(s))
                    s = getResources().getString(R.string.facebook_id_is_different);
                else if ("Not authenticated".equalsIgnoreCase(s))
                    s = getResources().getString(R.string.not_authenticated);
                showDialog("", s, 0);
                // Clearing the error means a later failed attempt without a server message takes
                // the timeout branch instead of repeating this one.
                AccountManager.instance.registerError = null;
                return;
            }

            // A register failure with no server message is reported as a network problem.
            if (loginRequestFailed) {
                // register timeout
                AnalyticsLogger.logPopup("login_register_timeout_p");
                showDialog("", AppUtils.getLocalizedString(CAInstallationActivity.this, R.string.network_problem_error_code), 0);
            } else if (loginNotVerified) {
                // A failed login with no lastError is treated as a timeout. When lastError is set,
                // the server error handler runs instead. Both paths stay silent unless
                // loginFlowActive is true.
                if (AccountManager.instance.lastError == null && loginFlowActive) {
                    // login timeout
                    AnalyticsLogger.logPopup("login_register_timeout_p");
                    showDialog("", AppUtils.getLocalizedString(CAInstallationActivity.this, R.string.network_problem_error_code), 0);
                } else {
                    if (loginFlowActive) {
                        // bad server response
                        AppUtils.handleServerError(CAInstallationActivity.this);
                    }
                }
            } else { // login successful
                AccountManager account = AccountManager.instance;

                // Each value is committed right after it is put, so "isLoggedIn", "user" and
                // "password" are saved one by one, in that order.
                account.prefsEditor.putString("isLoggedIn", "true");
                account.prefsEditor.commit();
                account.prefsEditor.putString("user", account.email);
                account.prefsEditor.commit();
                String p;
                // If the keystore keys are not ready, account.password is stored unchanged instead
                // of encrypted.
                if (KeyStoreCipher.keysReady)
                    p = credentialCipher.encrypt(account.password);
                else
                    p = account.password;
                account.prefsEditor.putString("password", p);
                account.prefsEditor.commit();
                AnalyticsLogger.logEvent("login", null);

                account.applyColours(getBaseContext());
                // Moves on to the function-selection screen. This activity is not finished, so it
                // stays beneath that screen.
                Intent i = new Intent(CAInstallationActivity.this, ActivitySelectFunction.class);
                startActivity(i);
            }
        }
    }

    //endregion

    //region App

    @Override
    public void onBackPressed() {
        // The instanceof chain below only logs analytics. Step 1 covers four fragments: entry,
        // discovered, not found and error. Steps 2 to 4 are camera select, cloud setup and
        // installation progress.
        hideKeyboard();
        if (currentFragment2 instanceof EnterCloudIdFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_1", null, null);
        }
        else if (currentFragment2 instanceof CloudDiscoveredFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_1", null, null);
        }
        else if (currentFragment2 instanceof CloudIdNotFoundFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_1", null, null);
        }
        else if (currentFragment2 instanceof InstallationErrorFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step1_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_1", null, null);
        }
        else if (currentFragment2 instanceof CameraSelectFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step2_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_2", null, null);
        }
        else if (currentFragment2 instanceof CloudSetupFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step3_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_3", null, null);
        }
        else if (currentFragment2 instanceof InstallationProgressFragment) {
            AnalyticsLogger.logButtonClick("add_ca_step4_menu_b");
            // report click on back button
            sendSetupEvent("menu_button_step_4", null, null);
        }
        else if (currentFragment2 instanceof AddViaIpFragment) {
            AnalyticsLogger.logButtonClick("add_ca_add_ip_back_b");
        }
        else if (currentFragment2 instanceof CloudDiscoveryFragment) {
            AnalyticsLogger.logButtonClick("add_ca_dns_back_b");
        }
        else if (currentFragment2 instanceof InstallTypeFragment) {
            // Backing out of install type drops every collected and selected device, so the next
            // pass through discovery starts empty.
            AnalyticsLogger.logButtonClick("add_ca_install_type_back_b");

            // Clear devices.
            if (camerasByHostKey != null)
                camerasByHostKey.clear();
            if (selectedCameraList != null)
                selectedCameraList.clear();
        }

        int backStackCount = getFragmentManager().getBackStackEntryCount();

        // on the first or last step with a newsletter opt-in, go back through the login flow
        if ((currentFragment2 instanceof EnterCloudIdFragment || currentFragment2 instanceof InstallationProgressFragment) && AccountManager.instance.installerInSubscriberAccount) {
            // On the first or the progress step of a subscriber installer account, Back reruns the
            // login flow. It then returns early, so the step is neither popped nor finished.
            LoginTask loginTask = new LoginTask();
            loginTask.execute(new String[0]);
            return;
        }

        // The cast requires the current fragment to be a BaseFragment. A default mode of 1 pops
        // the previous step, and any other mode ends the whole wizard.
        if (((BaseFragment)currentFragment2).getDefaultMode() == 1)
            super.onBackPressed();
        else
            finish();
    }

    //endregion

    //region Logic

    @Override
    public void onRestartComplete() {
        // Guards against stacking a second progress screen when a restart completes while progress
        // is already showing.
        if (currentFragment2 instanceof InstallationProgressFragment) {
            // Already on the correct screen.
            return;
        }

        // The matched adapter and the chosen camera list are handed to the progress screen as its
        // single adapter and its adapters list.
        CameraDevice primaryDevice = selectedCamera;
        List<CameraDevice> additionalDevices = selectedCameraList;

        InstallationProgressFragment fragment = new InstallationProgressFragment();
        fragment.adapter = primaryDevice;
        fragment.adapters = additionalDevices;
        replaceFragment(fragment);
    }

    //endregion

    //region Cloud Setup

    @Override
    public void onContinue() {

        // Continuing from the video step leads to adding devices by IP address.
        AddViaIpFragment addFragment = new AddViaIpFragment();
        replaceFragment(addFragment);
    }

    @Override
    public void onRetryClicked() {
        // Retry opens cloud discovery with no device preselected, unlike onCloudIdDeviceSelected.
        CloudDiscoveryFragment fragment = new CloudDiscoveryFragment();
        replaceFragment(fragment);
    }

    @Override
    public void onCloudIdDeviceSelected(CameraDevice device) {
        // The chosen device is passed on so discovery starts from that device.
        CloudDiscoveryFragment fragment = new CloudDiscoveryFragment();
        fragment.selectedDevice = device;
        replaceFragment(fragment);
    }

    //endregion

    //region Discovery

    @Override
    public void onDevicesFound(List<CameraDevice> deviceList) {

        // Stores the found list for onCloudIdEntered to scan when the user enters an id.
        discoveredCameras = deviceList;
    }

    @Override
    public void onDiscoveryTimeout() {

        // A discovery timeout always leads to the installation error screen.
        replaceFragment(new InstallationErrorFragment());
    }

    @Override
    public void onFinished() {
        // Finishing discovery logs a "discover_cameras" event before moving to the install-type
        // choice.
        sendSetupEvent("discover_cameras", null, null);
        replaceFragment(new InstallTypeFragment());
    }

    //endregion

    //region Cloud Id

    @Override
    public void onCloudIdEntered(String cloudId) {

        // Each discovered device advertises the SHA-256 of its salt plus cloud id. The entered id
        // is salted and hashed the same way and compared with that value, so the id itself is
        // never read from the device. With an empty list, the loop is skipped and the id counts as
        // not found.
        for (CameraDevice device : discoveredCameras) {

            String sha = device.extraProperties.get("cloud_id_sha256");
            String salt = device.extraProperties.get("cloud_id_salt");

            // StringConcat.concat joins this device's salt with the entered id before hashing, so
            // each device is checked against its own salt.
            final String enteredCloudId = StringConcat.concat(salt, cloudId);

            // SHA-256 of the salted cloud id as a lowercase hex string
            String hashedCloudId;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(enteredCloudId.getBytes("UTF-8"));
                StringBuffer hex = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xff turns a negative byte into 0 to 255: byte -1 becomes 255
                    // and gives "ff", where the unmasked value would give "ffffffff". A value such
                    // as 10 gives "a", which the padding below turns into "0a".
                    String part = Integer.toHexString(digest[i] & 0xff);
                    if (part.length() == 1) {
                        hex.append('0');
                    }
                    hex.append(part);
                }
                // 32 digest bytes at two hex digits each give a 64-character lowercase string.
                hashedCloudId = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                e.toString();
                // On either exception the hash stays null, so the comparison below fails and this
                // device does not match.
                hashedCloudId = null;
            } catch (UnsupportedEncodingException e) {
                e.toString();
                hashedCloudId = null;
            }

            // A device that gives no hash does not match.
            if (sha != null && sha.equals(hashedCloudId)) {

                // The first matching device wins. It becomes the selected adapter, its serial
                // number is set to the entered id, and the method returns without checking the
                // rest.
                selectedCamera = device;

                selectedCamera.serialNumber = cloudId;
                // selectedCamera is set by now, so this event's payload includes the adapter
                // section.
                sendSetupEvent("adapter_found", null, null);

                InstallTypeFragment fragment = new InstallTypeFragment();
                replaceFragment(fragment);
                return;
            }
        }

        // No device matched. The id is kept so that onDetailsClicked can prefill it on the entry
        // screen.
        targetIpAddress = cloudId;
        replaceFragment(new CloudIdNotFoundFragment());
    }

    //endregion

    //region Recorder

    @Override
    public void onNoSelected() {

        // Both answers lead to the same video step, with no intro image and a different intro
        // video stream for each answer.
        VideoFragment fragment = new VideoFragment();
        fragment.introImageUrl = null;
        fragment.introVideoUrl = "https://videos.example/!assets/videos/nvripaddresswithmouse/prog_index.m3u8";
        replaceFragment(fragment);
    }

    @Override
    public void onYesSelected() {

        VideoFragment fragment = new VideoFragment();
        fragment.introImageUrl = null;
        fragment.introVideoUrl = "https://videos.example/!assets/videos/nvripaddressnomouse/prog_index.m3u8";
        replaceFragment(fragment);
    }

    //endregion

    //region Cloud Monitor

    @Override
    public void onContinueClicked() {

        // After the video, the wizard asks whether the recorder has a monitor, keyboard and mouse.
        replaceFragment(new RecorderMonitorQuestionFragment());
    }

    @Override
    public void onNoSelected2() {

        // Answering no to that question leads to the compatible-cameras screen.
        replaceFragment(new CompatibleCamerasFragment());
    }

    //endregion

    //region Camera Select

    @Override
    public void onCamerasSelected(List<CameraDevice> cameraList) {

        // Builds an other_info object holding each selected camera's ipAddress. For example, two
        // selected cameras produce a "cameras" array of two IP strings.
        selectedCameraList = cameraList;

        JSONArray cameras = new JSONArray();
        for (CameraDevice cam : selectedCameraList) {
            cameras.put(cam.ipAddress);
        }
        JSONObject details = new JSONObject();
        try {
            details.put("cameras", cameras);
        } catch (JSONException e) {
            dialogFragment.toString();
        }
        sendSetupEvent("selected_cameras", null, details);

        // Cloud setup is given the matched adapter in selectedCamera, not the camera list.
        CloudSetupFragment fragment = new CloudSetupFragment();
        fragment.device = selectedCamera;
        replaceFragment(fragment);
    }

    //endregion

    @Override
    public void showNoInternetDialog() {
        // A check runs only when no dialog is currently visible. Only an active, connected Wi-Fi
        // network counts, so a device on mobile data alone still gets the Wi-Fi-required dialog.
        if (dialogFragment == null || !dialogFragment.isVisible()) {
            boolean isConnected = false;
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                isConnected = true;

            if (!isConnected) {
                showDialog(getString(R.string.wifi_required), getString(R.string.need_wifi_for_ca_discovery), 10);
            }
        }
    }

    // listens for connectivity changes
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore the first network event
            if (ignoreNextNetworkEvent) {
                // Clearing the flag here means only the first broadcast after registration is
                // skipped.
                ignoreNextNetworkEvent = false;
                return;
            }

            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                int networkType = activeNetwork.getType();
            }
        }
    };

    /**
     * Logs the retry event and analytics, then reopens cloud setup for the same matched adapter.
     */
    public void rebootRetryButtonPressed(View view) {
        sendSetupEvent("retry_button_3", null, null);
        AnalyticsLogger.logButtonClick("add_ca_step3_retry_b");

        CameraDevice primaryDevice = selectedCamera;
        CloudSetupFragment fragment = new CloudSetupFragment();
        fragment.device = primaryDevice;
        replaceFragment(fragment);
    }

    /**
     * Builds a payload of the action plus an "adapter" section from selectedCamera, a
     * "camera_or_xvr" section from the camera argument and an "other_info" section from otherInfo.
     * A section is added only when it is not empty. For example, "start_wizard" sent before any
     * adapter is matched yields just {"action":"start_wizard"}.
     */
    public void sendSetupEvent(String action, CameraDevice camera, JSONObject otherInfo) {
        JSONObject payload = new JSONObject();
        JSONObject cloudAdapter = new JSONObject();
        JSONObject cameraInfo = new JSONObject();

        try {
            payload.put("action", action);
        } catch (JSONException e) {
            String err = e.toString();
        }

        // Get cloud adapter info.
        if (selectedCamera != null) {
            try {
                // org.json's put with a null value removes the key rather than storing null, so a
                // missing status or timestamp is simply left out of the section.
                cloudAdapter.put("hostname", selectedCamera.hostname);
                cloudAdapter.put("status",
                        selectedCamera.extraProperties.get("status"));
                cloudAdapter.put("timestamp",
                        selectedCamera.extraProperties.get("timestamp"));
                cloudAdapter.put("ipv4", selectedCamera.ipv4);
                cloudAdapter.put("ipv6", selectedCamera.ipv6Address);
            } catch (JSONException e) {
                String err = e.toString();
            }
        }

        // Get camera info.
        if (camera != null) {
            try {
                // Every call within this class passes null for camera, so for these events this
                // section stays empty and is never added.
                cameraInfo.put("model", camera.model2);
                cameraInfo.put("serial", camera.serialNumber);
                cameraInfo.put("hostname", camera.hostname);
                cameraInfo.put("ipv4", camera.ipv4);
                cameraInfo.put("ipv6", camera.ipv6Address);
            } catch (JSONException e) {
                String err = e.toString();
            }
        }

        // Add info to payload.
        if (cloudAdapter.length() > 0) {
            try {
                payload.put("adapter", cloudAdapter);
            } catch (JSONException e) {
                String err = e.toString();
            }
        }
        if (cameraInfo.length() > 0) {
            try {
                payload.put("camera_or_xvr", cameraInfo);
            } catch (JSONException e) {
                String err = e.toString();
            }
        }
        if (otherInfo != null && otherInfo.length() > 0) {
            try {
                payload.put("other_info", otherInfo);
            } catch (JSONException e) {
                String err = e.toString();
            }
        }

        String str = payload.toString();
        // Queues the payload through the event tracker as a "ca_setup" settings event.
        getEventTracker().queueEvent(getEventTracker().eventBuilder.settingsEvent("ca_setup", payload), true);
    }

    @Override
    public void onCompatibleContinue() {
        // After the compatible-cameras screen, the user selects cameras.
        replaceFragment(new CameraSelectFragment());
    }

    @Override
    public void onYesSelected2() {
        // A yes answer leads to the list of compatible recorders.
        replaceFragment(new CompatibleRecordersFragment());
    }

    @Override
    public void onRecorderSelected() {
        sendSetupEvent("discover_cameras", null, null);
        CameraSelectFragment fragment = new CameraSelectFragment();
        // Choosing a recorder turns on local discovery for camera selection. The no-recorder path
        // below opens the same screen without it.
        fragment.useLocalDiscovery = true;
        replaceFragment(fragment);
    }

    @Override
    public void onNoRecorderSelected() {
        sendSetupEvent("discover_cameras", null, null);
        CameraSelectFragment fragment = new CameraSelectFragment();
        replaceFragment(fragment);
    }

    @Override
    public void onOnvifViaIpSelected() {
        // Logs a "discover_cameras" event, then opens the plain add-by-IP screen rather than the
        // ONVIF one, which onOnvifSelected opens.
        sendSetupEvent("discover_cameras", null, null);
        AddViaIpFragment fragment = new AddViaIpFragment();
        replaceFragment(fragment);
    }

    @Override
    public void onOnvifSelected() {
        replaceFragment(new AddOnvifViaIpFragment());
    }

    @Override
    public void onDeviceAdded(OnvifDevice device) {

        // An ONVIF device is stored under the same hostname+channel key rule as onDevicesAdded, so
        // the first device added for a key is kept.
        if (!camerasByHostKey.containsKey(device.hostname + device.channel)) {
            camerasByHostKey.put(device.hostname + device.channel, device);
        }

        runOnUiThread(new RunnableTask(this, 4));
    }

    @Override
    public void onAdapterSearchRetry() {
        // Retrying the adapter search opens cloud discovery with no device preselected.
        CloudDiscoveryFragment fragment = new CloudDiscoveryFragment();
        replaceFragment(fragment);
    }
}
