/*
 * Drives the setup of a network camera over its HTTP API: it checks the account's camera limit,
 * finds a reachable address, activates the camera or logs in to it, then reboots it, installs and
 * configures an on-camera app, verifies it, and registers the result with the account. Each step
 * sends one request through the shared digest client and continues from that request's response
 * handler, so control passes from handler to handler rather than returning to the caller. Progress
 * and failure reach the UI through updateStatus, which writes into the shared CameraDevice and
 * notifies the callback. Retry state lives in the retries field and in device.attempts, and
 * handleError either restarts the flow at checkAccountStatus or ends it with a FAILURE status. A
 * non-null deviceListener switches several steps from the full setup path to a login check.
 */
package hikvision.setup;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.KeyStoreCipher;
import app.account.PopupDialogFragment;
import app.evvinor.ui.CameraConfigCallback;
import app.camera.CameraConfigListener;
import app.login.LoginCallback;
import app.io.IoUtils;
import app.device.AccountRegisterThread;
import app.device.CameraDevice;
import app.device.DeviceEventRelay;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.pelvilor.manythingviewer.Activities.ActivityAccount;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Extends DeviceEventRelay, which supplies the device, eventSink (the hosting activity) and
 * callback fields used throughout; the static helpers take the instance as their self argument so
 * that response-handler classes can move the flow on to the next step.
 */
public class HikCameraSetup extends DeviceEventRelay {

    public static volatile boolean verbose = false;
    /**
     * Callback fired by connectToAddress once a probe to some address gets a 200 OK reply.
     */
    public interface AddressCallback {
        public void onAddressConnected();
    }

    /**
     * Digest-authenticated client built once from the device; most steps send their requests
     * through it, while the address probe uses its own client with a short timeout.
     */
    public DigestHttpClient httpClient;
    /**
     * Step handler that checkCameraStatus and promptPassword call once activation state or
     * credentials are known; the constructor sets it to defaultStep, which is already non-null
     * then because field initializers run before the constructor body.
     */
    public final SetupStep currentStep;
    /**
     * The three file names carry the creation time in milliseconds; the app and rescue downloads
     * are written under these names in the application's files directory.
     */
    public final String firmwareFileName;
    public final String appFileName;
    public final String rescueFileName;
    /**
     * When true, configureApp reports a repeated 500 error through handleError instead of
     * switching to the rescue app.
     */
    public boolean skipRescue = false;
    public boolean busy;
    /**
     * retries counts the failed manual-time attempts in syncTime and is reset to zero once they
     * run out.
     */
    public int retries, step;
    /**
     * Chooses the password-too-weak message over the new-camera message when promptPassword asks
     * for a new password.
     */
    public boolean passwordWeak = false;
    /**
     * Null means the full setup flow; when set, checkCameraStatus does not load a stored password,
     * onActivated only fetches device info for this listener, and cancelled prompts are reported
     * to it.
     */
    public LoginCallback deviceListener;
    /**
     * Last password typed into a prompt, or empty after a cancel; handleError reads it to choose
     * between a retry dialog and a fresh prompt.
     */
    public String password = "";

    public HikCameraSetup(BaseCameraActivity activity, CameraDevice cameraDevice, DeviceEventCallback eventCallback) {
        super(activity, cameraDevice, eventCallback);
        httpClient = new DigestHttpClient(cameraDevice);
        currentStep = defaultStep;
        firmwareFileName = "HIK_FIRMWARE" + System.currentTimeMillis() + ".file";
        appFileName = "HIK_APP" + System.currentTimeMillis() + ".file";
        rescueFileName = "HIK_RESCUE" + System.currentTimeMillis() + ".file";
        deviceListener = null;
    }

    /**
     * Sets the clock in two PUTs to the same endpoint: first manual mode with the phone's current
     * local time, then, if that returns 200 OK, NTP mode with the same time zone, whose result
     * NtpServerCallback handles. A failed first PUT is retried by calling this method again while
     * retries++ < 3, so three retries happen (retries 0, 1, 2) and the fourth failure resets
     * retries to 0 and reports onConfigFailed. The listener must also implement
     * CameraConfigCallback, or the cast in that last branch throws.
     */
    public final void syncTime(final CameraConfigListener configListener) {

        updateStatus(AppUtils.getLocalizedString(eventSink, R.string.setting_time), 22);

        Calendar c = Calendar.getInstance();
        // Uses Locale.US so the digits and separators follow the fixed pattern, for example
        // 2024-01-31T09:05:07, regardless of the phone's language.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(c.getTime());

        final String body =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<Time>" +
                        "<timeMode>manual</timeMode>" +
                        "<localTime>" + timestamp + "</localTime>" +
                        "<timeZone>" + IoUtils.getTimeZoneString() + "</timeZone>" +
                        "</Time>";

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Length", String.valueOf(body.length()));
        headers.put("Content-Type", "application/xml");
        httpClient.sendWithBody("PUT", "/ISAPI/System/time", headers, body, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (isSuccessResponse(HikCameraSetup.this, response)) {
                    final String ntpBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time>" +
                            "<timeMode>NTP</timeMode><timeZone>" + IoUtils.getTimeZoneString() + "</timeZone></Time>";
                    updateStatus(AppUtils.getLocalizedString(eventSink, R.string.enabling_ntp), 25);
                    final HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Length", String.valueOf(ntpBody.length()));
                    headers.put("Content-Type", "application/xml");
                    httpClient.sendWithBody("PUT", "/ISAPI/System/time", headers, ntpBody, new NtpServerCallback(HikCameraSetup.this, configListener));
                } else {
                    if (retries++ < 3) {
                        syncTime(configListener);
                    } else {
                        retries = 0;
                        ((CameraConfigCallback)configListener).onConfigFailed();
                    }
                }
            }
        });
    }

    /* STEP 1 */
    public void checkAccountStatus() {

        // Entry point of the setup flow, and the point where handleError restarts it. Clearing
        // these four fields makes the later configureApp register the camera with the account
        // again instead of reusing values from an earlier attempt.
        device.uid = null;
        device.sessionId = null;
        device.streamName = null;
        device.wowzaUrl = null;
        updateStatus(AppUtils.getLocalizedString(eventSink, R.string.checking_account_status), 1);

        // The limit check runs on a new thread, so the dialogs and later steps are started from
        // that background thread.
        new Thread() {
            public void run() {
                final boolean cameraLimitReached= AccountManager.instance.checkCameraLimit(AppUtils.getPhoneUid());

                if (cameraLimitReached) {

                    // Passing true as killFlow makes handleError show its own error dialog and
                    // report the failure without counting an attempt; the limit dialog below is
                    // shown in addition.
                    handleError("Camera limit reached.", true);

                    AnalyticsLogger.logPopup("camera_limit_reached_p");

                    eventSink.showDialogWithListener(
                            AppUtils.getLocalizedString(eventSink, R.string.camera_limit_reached),
                            AppUtils.getLocalizedString(eventSink, R.string.change_plan_contact_installer),
                            1, new PopupDialogFragment.DialogCallback() {
                                @Override
                                public void onShown() {
                                }

                                @Override
                                public void onResult(int selectedIndex) {
                                    // Button index 0 opens the account screen with an
                                    // UpgradeReason extra; any answer then ends the flow with the
                                    // FAILURE status.
                                    if (selectedIndex == 0) {

                                        Intent intent = new Intent(eventSink, ActivityAccount.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("UpgradeReason", "camera_limit_reached_local");

                                        intent.putExtras(bundle);

                                        eventSink.startActivity(intent);
                                        eventSink.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                    }

                                    updateStatus("FAILURE", -2);
                                }
                            });
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("action", "start");
                        json.put("name", device.name);
                        // The camera's IP address serves as the identifier in the start event, and
                        // the reinstall flag records whether the device was already marked as
                        // installed.
                        json.put("identifier", device.ipAddress);

                        json.put("version", device.installedVersion);
                        json.put("reinstall", device.installed);
                    } catch (JSONException e) {
                        /* Ignore */
                    }

                    eventSink.getEventTracker().queueEvent(eventSink.getEventTracker().eventBuilder.settingsEvent("camera_setup", json), true);

                    // The flow continues only once some address answers; checkCameraStatus then
                    // runs from inside the probe's response handler.
                    connectToFirstAddress(new AddressCallback() {
                        @Override
                        public void onAddressConnected() {
                            logMessage("Using address: [" + device.inetAddress + "]");
                            checkCameraStatus();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * With a null or empty address list nothing is sent and the callback never runs, so the flow
     * stops silently at this point.
     */
    public final void connectToFirstAddress(AddressCallback addressCallback) {
        if (device.addresses != null && device.addresses.size() > 0) {
            InetAddress addr = device.addresses.get(0);
            connectToAddress(addressCallback, addr);
        }
    }

    /**
     * Probes one address with GET /SDK/activateStatus using a separate client with a 2000 ms
     * timeout, after storing the address in device.inetAddress. On failure it logs the address and
     * recurses on the next entry in device.addresses. When the failed address is the last one, for
     * example the second of two, it reports every address it tested and ends the flow through
     * handleError with killFlow set, then shows a network-problem dialog.
     */
    public final void connectToAddress(final AddressCallback addressCallback, final InetAddress addr) {
        device.inetAddress = addr;
        DigestHttpClient cl = new DigestHttpClient(device);
        cl.timeout = 2000;
        cl.sendWithBody("GET", "/SDK/activateStatus", null, null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (isSuccessResponse(HikCameraSetup.this, response))
                    addressCallback.onAddressConnected();
                else {
                    // indexOf finds the first entry equal to addr, and the recursion moves to the
                    // element after it.
                    int i = device.addresses.indexOf(addr);
                    if (i < device.addresses.size() - 1) {
                        reportFailure("Failed to connect to: [" + device.inetAddress + "]");
                        InetAddress nextAddress = device.addresses.get(i + 1);
                        connectToAddress(addressCallback, nextAddress);
                    }
                    else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Unable to connect. Tested IPs:");
                        if (device.addresses != null && device.addresses.size() > 0) {
                            for (InetAddress ia : device.addresses) {
                                sb.append(" [").append(ia.getHostAddress()).append("]");
                            }
                        }
                        handleError(sb.toString(), true);
                        eventSink.showDialog(
                                AppUtils.getLocalizedString(eventSink, R.string.network_problem),
                                "This network might be blocking IPv6. Try enabling DHCP on the camera and try again (you'll need to login to the camera to do this). If that doesn't work please speak to your network administrator.",
                                0);
                    }
                }
            }
        });
    }

    /* STEP 2 */
    public void checkCameraStatus() {
        // Reads activation state from the XML body of /SDK/activateStatus by converting it with
        // org.json's XML.toJSONObject and reading ActivateStatus.Activated. A parse error or a
        // reply without 200 OK goes to handleError without killFlow, which counts an attempt and
        // may restart the flow.
        updateStatus(AppUtils.getLocalizedString(eventSink, R.string.checking_camera_status), 5);
        httpClient.sendWithBody("GET", "/SDK/activateStatus", null, null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (isSuccessResponse(HikCameraSetup.this, response)) {
                    DigestHttpClient.HttpResponse r = DigestHttpClient.parseResponse(response);
                    boolean activated = false;
                    try {
                        JSONObject data = XML.toJSONObject(r.body);
                        JSONObject status = data.getJSONObject("ActivateStatus");
                        activated = status.getBoolean("Activated");
                    } catch (JSONException e) {
                        handleError(e.toString(), false);
                        return;
                    }

                    if (activated) {
                        // In the full setup flow the camera password comes from preferences, where
                        // it is stored encrypted when the keystore is ready and as plain text
                        // otherwise; a missing entry leaves the password null.
                        if (deviceListener == null) {
                            SharedPreferences preferences = AccountManager.instance.prefs;
                            KeyStoreCipher cipher = new KeyStoreCipher(eventSink);
                            String storedPassword = preferences.getString("THIRD_PARTY_DEVICE_PASSWORD", null);
                            device.password = KeyStoreCipher.keysReady ? cipher.decrypt(storedPassword) : storedPassword;
                        }
                        currentStep.onActivated();
                    }
                    else {
                        // For a camera that is not yet activated the password is cleared, so
                        // onNotActivated asks the user to create one.
                        device.password = null;
                        currentStep.onNotActivated();
                    }
                } else
                    handleError(response, false);
            }
        });
    }

    /* STEP 3 */
    public SetupStep defaultStep = new SetupStep() {

        // Handles a camera that is not yet activated: without a password it asks for one in create
        // mode, and promptPassword then calls back here with the password set. With a password it
        // flags the setup as a new activation for the completion event and POSTs the embedded
        // public key to the security challenge endpoint, after which ChallengeCallback takes over.
        @Override
        public void onNotActivated() {
            device.loginRequired = false;
            if (device.password == null || device.password.isEmpty())
                promptPassword();
            else {
                device.newActivation = true;
                updateStatus(AppUtils.getLocalizedString(eventSink, R.string.activating_camera), 10);
                String publicKey = "ZTA1ZjcwM2YyMmM4NDBmN2UzZDc4NTFhM2M3ZWI4N2M0NDNmOTVhZWM4YzRjN2Y5N2E4NmVlMGY5MjNiYTMzMjVhZDI3ZDU3ZmFhMzAzNWE1NDExYjFmMTVlOTViYmFjNmFjZDkwOTUzYWVmMTVlNGQwOGQ2YzFmOGJjNjI4ZDVmYTRhNTRhYWVlZWIxZTI5NjhiYjFlYjdjMzliMjc2YjNmY2U3MTVkODA4ZDZjYWYxYTk5OTJhZmQxZTY0YmJhNGRlNjdiNjQ1NjU3NGEwNmM5ZjE2MTgwZWMwZTc3MDExMjc3MzFkNTFjMzUxZjE2ZDczNjk5MWUzMjUxMjU2Zg==";
                String body = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PublicKey version=\"2.0\" xmlns=\"http://www.isapi.org/ver20/XMLSchema\"><key>%s</key></PublicKey>", publicKey);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Length", String.valueOf(body.length()));
                headers.put("Content-Type", "application/xml");
                httpClient.sendWithBody("POST", "/ISAPI/Security/challenge", headers, body, new ChallengeCallback(HikCameraSetup.this));
            }
        }

        // Handles an activated camera, which needs a login. In the full setup flow it continues by
        // reading the network interfaces; with a deviceListener it only fetches device info, which
        // DeviceInfoCallback2 passes to that listener.
        @Override
        public void onActivated() {
            device.loginRequired = true;
            if (deviceListener == null) {
                updateStatus(AppUtils.getLocalizedString(eventSink, R.string.getting_network_interfaces), 10);
                httpClient.sendWithBody("GET", "/ISAPI/System/Network/interfaces", null, null, new NetworkInterfaceHandler(HikCameraSetup.this));
            } else {
                httpClient.sendWithBody("GET", "/ISAPI/System/deviceInfo", null, null, new DeviceInfoCallback2(HikCameraSetup.this, deviceListener));
            }
        }
    };

    /**
     * Answers the subnet dialog: button 0 accepts the subnet and restarts the flow, while button 1
     * and the value -255 both end it through the incorrect_subnet path of handleError.
     */
    public PopupDialogFragment.DialogCallback subnetCallback = new PopupDialogFragment.DialogCallback() {
        @Override
        public void onShown() {
        }

        @Override
        public void onResult(int selectedIndex) {
            if (selectedIndex == 1) {
                handleError("incorrect_subnet", false);
            } else if (selectedIndex == -255) {
                handleError("incorrect_subnet", false);
            } else if (selectedIndex == 0) {
                device.subnetAccepted = true;
                checkAccountStatus();
            }
        }
    };

    /**
     * Shows a password dialog whose mode follows device.loginRequired. Login mode (dialog type 21)
     * reads a user name and password and continues with onActivated. Create mode (type 20) reads
     * only a password, sets the user name to admin and retries activation through onNotActivated.
     * Button 0, any index other than 1, or an empty password in create mode end the flow with
     * FAILURE, clear the saved password and tell deviceListener when one is set. Login mode
     * accepts an empty password.
     */
    public final void promptPassword() {
        eventSink.showDialogWithListener(
                AppUtils.getLocalizedString(eventSink, device.loginRequired ? R.string.login_required : R.string.set_camera_password),
                AppUtils.getLocalizedString(eventSink,  device.loginRequired ? R.string.please_enter_password : passwordWeak ? R.string.password_too_weak : R.string.create_password_new_cameras).replace("%s", device.name),
                (device.loginRequired ? 21 : 20), new PopupDialogFragment.DialogCallback() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onResult(int selectedIndex) {
                        if (!device.loginRequired) {
                            // The text fields are read from the dialog's content view, so the
                            // result must be handled while that dialog is the one held in
                            // eventSink.dialogFragment.
                            final EditText e1 = eventSink.dialogFragment.content.findViewById(R.id.passwordEditText);
                            String password = e1.getText().toString();
                            if (selectedIndex == 0 || password.isEmpty()) {
                                updateStatus("FAILURE", -2);
                                HikCameraSetup.this.password = "";
                                if (deviceListener != null)
                                    deviceListener.onLoginCancelled();
                            } else if (selectedIndex == 1) {
                                device.username2 = "admin";
                                device.password = password;
                                HikCameraSetup.this.password = password;
                                currentStep.onNotActivated();
                            } else {
                                updateStatus("FAILURE", -2);
                                HikCameraSetup.this.password = "";
                                if (deviceListener != null)
                                    deviceListener.onLoginCancelled();
                            }
                        } else {
                            final EditText e0 = eventSink.dialogFragment.content.findViewById(R.id.userEditText);
                            String username = e0.getText().toString();

                            final EditText e1 = eventSink.dialogFragment.content.findViewById(R.id.passwordEditText);
                            String password = e1.getText().toString();

                            if (selectedIndex == 0) {
                                updateStatus("FAILURE", -2);
                                HikCameraSetup.this.password = "";
                                if (deviceListener != null)
                                    deviceListener.onLoginCancelled();
                            } else if (selectedIndex == 1) {

                                device.username2 = username;
                                device.password = password;
                                HikCameraSetup.this.password = password;
                                currentStep.onActivated();
                            } else {
                                updateStatus("FAILURE", -2);
                                HikCameraSetup.this.password = "";
                                if (deviceListener != null)
                                    deviceListener.onLoginCancelled();
                            }
                        }
                    }
                });
    }

    /**
     * Pair of continuations chosen from the activation state reported by /SDK/activateStatus.
     */
    public interface SetupStep {
        void onNotActivated();
        void onActivated();
    }

    /**
     * Turns UPnP off with a PUT and moves on in TimeSettingHandler.
     */
    public static void disableUpnp(HikCameraSetup self) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.disabling_upnp), 20);
        String upnpBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UPnP version=\"2.0\"><enabled>false</enabled></UPnP>";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Length", Integer.toString(upnpBody.length()));
        headers.put("Content-Type", "application/xml");
        self.httpClient.sendWithBody("PUT", "/ISAPI/System/Network/UPnP", headers, upnpBody, new TimeSettingHandler(self));
    }

    /**
     * Builds the display name from a fixed prefix and the last three characters of longSerial, so
     * a serial ending in 0A7 gives the prefix followed by a space and 0A7. longSerial must hold at
     * least three characters, or charAt throws.
     */
    public static String buildDeviceName(CameraDevice cameraDevice) {
        StringBuilder sb = new StringBuilder();
        sb.append("HIKVISION ");
        sb.append(cameraDevice.longSerial.charAt(cameraDevice.longSerial.length() - 3));
        sb.append(cameraDevice.longSerial.charAt(cameraDevice.longSerial.length() - 2));
        sb.append(cameraDevice.longSerial.charAt(cameraDevice.longSerial.length() - 1));

        return sb.toString();
    }

    /**
     * Compares a dotted version plus a build number with a required version and build. Anything
     * after the first space in requiredVersion is dropped, and missing parts count as 0. Each
     * level passes when it is at least the required value or a higher level is already greater.
     * Example: version 5.5.0 with build 100 against "5.4.8 build 190" with build 190 gives 5>=5,
     * 5>=4, and 0<8 but 5>4, so the build check is skipped and the result is true. Non-numeric
     * parts make parseInt throw NumberFormatException.
     */
    public final boolean isVersionAtLeast(String version, int minBuild, String requiredVersion, int requiredBuild) {
        boolean versionOk = false;

        if (requiredVersion != null) {
            String[] parts = requiredVersion.split(" ");
            if (parts.length > 0) {
                requiredVersion = parts[0];
            }
        }

        String[] parts2;
        int x2 = 0, y2 = 0, z2 = 0;
        if (requiredVersion != null && (parts2 = requiredVersion.split("\\.")).length > 0) {
            x2 = Integer.parseInt(parts2[0]);
            y2 = parts2.length > 1 ? Integer.parseInt(parts2[1]) : 0;
            z2 = parts2.length > 2 ? Integer.parseInt(parts2[2]) : 0;
        }

        String[] parts1;
        int x1 = 0, y1 = 0, z1 = 0;
        if ((parts1 = version.split("\\.")).length > 0) {
            x1 = Integer.parseInt(parts1[0]);
            y1 = parts1.length > 1 ? Integer.parseInt(parts1[1]) : 0;
            z1 = parts1.length > 2 ? Integer.parseInt(parts1[2]) : 0;
        }

        // The OR terms let a higher major, minor or patch number outweigh lower lower-order parts;
        // without them 6.0.0 would fail against 5.4.8.
        if (x1 >= x2 && (y1 >= y2 || x1 > x2) && (z1 >= z2 || y1 > y2 || x1 > x2) && (minBuild >= requiredBuild || z1 > z2 || y1 > y2 || x1 > x2)) {
            versionOk = true;
        }

        return versionOk;
    }

    /**
     * The format string takes the device name, vendor code, the minimum firmware version twice,
     * and the found version in that order; the dialog answer (type 24) goes to StepCallback.
     */
    public static void showFirmwareWarning(HikCameraSetup self, String version) {
        String message = String.format(AppUtils.getLocalizedString(self.eventSink, R.string.firmware_version_not_supported_accept_risks),
                self.device.name, self.device.vendorCode, AppUtils.getMinFirmwareVersion(), AppUtils.getMinFirmwareVersion(), version);
        self.eventSink.showDialogWithListener(
                AppUtils.getLocalizedString(self.eventSink, R.string.firmware_version_too_old), message,
                24, new StepCallback(self));
    }

    /**
     * Runs in two phases chosen by device.rebooting. When set, it sends the reboot, records the
     * time in seconds, blocks this thread for 30 s and starts polling through
     * waitForCameraRestart, which clears the flag and calls back here. When clear, it downloads
     * the app package named by device.token2 into appFileName and, if the file is non-empty, lists
     * the installed apps so InstalledAppsCallback can decide what to stop, remove or install.
     */
    public static void rebootCamera (HikCameraSetup self) {

        if (self.device.rebooting) {
            self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.restarting_camera), 40);
            self.httpClient.sendWithBody("PUT", "/ISAPI/System/reboot", null, null, new RebootResultCallback(self));
            // updatedTime is the reference point for the 180-second cutoff in
            // waitForCameraRestart.
            self.device.updatedTime = System.currentTimeMillis() / 1000;
            try { Thread.sleep(30000); } catch (InterruptedException e) { /* Ignore */ }
            self.waitForCameraRestart();
        }
        else {
            self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.downloading_app), 47);
            final File appFile = new File(PelvilorApplication.getInstance().getFilesDir(), self.appFileName);
            File f = ApiClient.downloadFile(self.device.token2, appFile.getPath());
            if (f != null && f.length() > 0) {
                self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.getting_installed_apps), 50);
                self.httpClient.sendWithBody("GET", "/ISAPI/OpenPlatform/App", null, null, new InstalledAppsCallback(self));
            }
            else {
                self.handleError("Application was null", false);
            }
        }
    }

    /**
     * Both stop helpers send the same PUT and differ only in progress value and continuation:
     * RetryCallback gets the app id for the reinstall path, while ResponseCheckCallback does not.
     */
    public static void stopExistingApp(HikCameraSetup self, int appId) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.stopping_existing_app), 32);
        self.httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/stop", null, null, new ResponseCheckCallback(self));
    }

    public static void stopExistingAppForReinstall(HikCameraSetup self, int appId) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.stopping_existing_app), 55);
        self.httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/stop",  null, null, new RetryCallback(self, appId));
    }

    public static void uninstallApp(HikCameraSetup self, int appId) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.uninstalling_existing_app), 60);
        self.httpClient.sendWithBody("DELETE", "/ISAPI/OpenPlatform/App/" + appId, null, null, new ValidatedInputListener(self));
    }

    /**
     * Sends the same DELETE as uninstallApp but without a status update; the two flags are handed
     * to ConditionalCompletionCallback, which decides what follows the delete.
     */
    public static void deleteApp(HikCameraSetup self, int appId, boolean startAfterDelete, boolean reinstalling) {
        self.httpClient.sendWithBody("DELETE", "/ISAPI/OpenPlatform/App/" + appId, null, null, new ConditionalCompletionCallback(self, startAfterDelete, reinstalling));
    }

    /**
     * Uploads the package that rebootCamera downloaded under appFileName; a missing or empty file
     * has length 0 and is reported as an error instead of being sent.
     */
    public static void installApp(HikCameraSetup self) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.installing_app), 70);
        File appFile = new File(PelvilorApplication.getInstance().getFilesDir(), self.appFileName);
        if (appFile.length() > 0) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(appFile.length()));
            headers.put("Content-Type", "application/octet-stream");
            self.httpClient.putFile("PUT", "/ISAPI/OpenPlatform/uploadApp", headers, null,appFile, new DeviceStatusHandler(self, appFile));
        }
        else {
            self.handleError("[App: Camview] No app data to install", false);
        }
    }

    /**
     * Downloads the rescue package from device.host2 and uploads it like the main app;
     * AppFileCleanupCallback receives the file so it can act on it after the upload.
     */
    public static void installRescueApp(HikCameraSetup self) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.downloading_rescue_app), 70);
        final File rescueFile = new File(PelvilorApplication.getInstance().getFilesDir(), self.rescueFileName);
        File f = ApiClient.downloadFile(self.device.host2, rescueFile.getPath());
        if (f != null && f.length() > 0) {
            self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.installing_rescue_app), 70);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(f.length()));
            headers.put("Content-Type", "application/octet-stream");
            self.httpClient.putFile("PUT", "/ISAPI/OpenPlatform/uploadApp", headers, null,f, new AppFileCleanupCallback(self, f));
        }
        else {
            self.handleError("Application was null", false);
        }
    }

    public static void stopRescueApp(HikCameraSetup self, int appId) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.stopping_rescue_app), 70);
        self.httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/stop", null, null, new AppInstallCallback(self, appId));
    }

    public static void startRescueApp(HikCameraSetup self, int appId) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.starting_rescue_app), 70);
        self.httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/start", null, null, new AppStartCallback(self, appId));
    }

    /**
     * Reuses RebootResultCallback, the same handler as the reboot request, for the start response.
     */
    public static void startApp(HikCameraSetup self, int appId) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.starting_app), 80);
        self.httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/App/" + appId + "/start", null, null, new RebootResultCallback(self));
    }

    /**
     * Polls /SDK/activateStatus, waiting 5 s between tries, until the camera reports activated or
     * 180 s have passed since device.updatedTime. A CONNECTION_ERROR reply counts as still
     * restarting, while any other failure goes to handleError. On success it clears
     * device.rebooting, waits another 40 s and calls rebootCamera, which then takes the download
     * branch. Each poll is issued from the previous response handler and the sleeps block the
     * thread running it.
     */
    public final void waitForCameraRestart() {
        updateStatus(AppUtils.getLocalizedString(eventSink, R.string.waiting_for_camera_restart), 45);
        httpClient.sendWithBody("GET", "/SDK/activateStatus", null, null, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                boolean activated = false;
                if ("CONNECTION_ERROR".equals(response))
                    activated = false;
                else if (isSuccessResponse(HikCameraSetup.this, response)) {
                    DigestHttpClient.HttpResponse r = DigestHttpClient.parseResponse(response);
                    try {
                        JSONObject data = XML.toJSONObject(r.body);
                        JSONObject status = data.getJSONObject("ActivateStatus");
                        activated = status.getBoolean("Activated");
                    } catch (JSONException e) {
                        handleError(e.toString(), false);
                        return;
                    }
                } else {
                    handleError(response, false);
                    return;
                }

                long timeSinceReboot = ((System.currentTimeMillis() / 1000) - device.updatedTime);
                // With the 30 s wait before the first poll and 5 s between polls, the cutoff is
                // reached after roughly thirty polls even if the camera never answers.
                if (timeSinceReboot >= 180L) activated = true;

                if (activated) {
                    final HikCameraSetup self = HikCameraSetup.this;
                    self.device.rebooting = false;
                    updateStatus(AppUtils.getLocalizedString(eventSink, R.string.initialising), 45);
                    try { Thread.sleep(40000); } catch (InterruptedException e) { /* Ignore */ }
                    rebootCamera(self);
                }
                else {
                    try { Thread.sleep(5000); } catch (InterruptedException e) { /* Ignore */ }
                    waitForCameraRestart();
                }
            }
        });
    }

    /**
     * Reads back the app configuration for the fixed app name and id used by configureApp;
     * HealthCheckCallback judges the result.
     */
    public static void verifyInstall (final HikCameraSetup self) {
        self.updateStatus(AppUtils.getLocalizedString(self.eventSink, R.string.verifying_install), 90);
        self.httpClient.sendWithBody("GET", String.format("/ISAPI/OpenPlatform/Vaconfig?appname=%s&appid=%s", "pelvilor", "1320"), null, null, new HealthCheckCallback(self));
    }

    /**
     * When all four account-session fields are set, writes the app configuration as a form body
     * and, after a 200 OK and a 3 s pause, verifies the install. Otherwise it names the camera
     * from its serial and starts AccountRegisterThread, whose AccountRegisterCallback receives the
     * result. A failing PUT switches to the rescue app only when the reply contains a 500 error,
     * at least two attempts are already counted and skipRescue is false; any other failure goes to
     * handleError.
     */
    public final void configureApp () {

        if (device.uid != null && device.sessionId != null && device.streamName != null && device.wowzaUrl != null) {

            updateStatus(AppUtils.getLocalizedString(eventSink, R.string.configuring_app), 85);

            // A null group would otherwise be appended as the text null.
            if (device.group == null) device.group = "";
            StringBuilder body = new StringBuilder();
            body.append("type=hikvision-ipcam");
            body.append("&");
            body.append("host=127.0.0.1");
            body.append("&");
            body.append("channel=1");
            body.append("&");
            body.append("uid").append("=");
            // Only the part of the uid before its first dot is sent, so abc.def becomes abc; only
            // the user name and password below are URL-encoded, the other values are appended as
            // they are.
            body.append(device.uid.split("\\.")[0]).append("&").append("deviceid").append("=");
            body.append(device.sessionId).append("&").append("streamname").append("=");
            body.append(device.streamName).append("&").append("apihost").append("=");
            body.append(device.brand).append("&").append("apikey").append("=");
            body.append(device.group).append("&").append("isapi_user").append("=");
            body.append(formEncode(device.username2)).append("&").append("isapi_pass").append("=");
            body.append(formEncode(device.password)).append("&").append("httpport").append("=");
            body.append(device.httpPort).append("&");
            body.append("rtspport").append("=").append(device.rtspPort);
            String b = body.toString();

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(body.length()));
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/Vaconfig?appname=pelvilor&appid=1320", headers, b, new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    if (isSuccessResponse(HikCameraSetup.this, response)) {
                        try { Thread.sleep(3000); } catch (InterruptedException e) { /* Ignore */ }
                        verifyInstall(HikCameraSetup.this);
                    }
                    else {
                        if (response.contains("500 Internal Server Error") &&
                                device.attempts >= 2 &&
                                !skipRescue) {
                            device.attempts++;
                            installRescueApp(HikCameraSetup.this);
                        }
                        else handleError(response, false);
                    }
                }
            });
        } else {

            device.name = buildDeviceName(device);
            AccountRegisterCallback cb = new AccountRegisterCallback(this);
            AccountRegisterThread accountRegisterThread = new AccountRegisterThread(device, false, cb);
            accountRegisterThread.start();
        }
    }

    /**
     * Requests a thumbnail capture, refreshes the account's login, device list, device info and
     * camera status, resets the attempt counter so later setups start fresh, records lastSeen as
     * the installed version and reports SUCCESS at 100 %. It then queues a completion event that
     * counts one new activation when defaultStep activated the camera in this run.
     */
    public static void finishSetup(HikCameraSetup self) {
        AppUtils.sendCameraRequest(self.device, "/capturethumb");

        self.updateStatus(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.finishing_setup), 95);
        AccountManager.instance.login();
        AccountManager.instance.refreshVisibleDevices();
        AccountManager.instance.refreshDeviceInfo();

        AccountManager.instance.fetchCameraStatus(AccountManager.instance.visibleDevices);

        self.device.attempts = 0;
        self.device.installedVersion = self.device.lastSeen;
        self.updateStatus("SUCCESS", 100);

        JSONObject json = new JSONObject();
        try {
            json.put("action", "complete");
            json.put("name", self.device.name);
            json.put("identifier", self.device.ipAddress);
            json.put("device", self.device.uid);
            json.put("version", self.device.installedVersion);
            if (self.device.newActivation) json.put("numberOfNewActivations", 1);
        } catch (JSONException e) {
            /* Ignore */
        }

        self.eventSink.getEventTracker().queueEvent(self.eventSink.getEventTracker().eventBuilder.settingsEvent("camera_setup", json), true);

    }

    /**
     * Turns a device-info reply into a login result for the listener. An empty or null reply
     * reports all false. Otherwise the reply is authorized unless it contains 401 Unauthorized,
     * and the third flag is false only when both subStatusCode and notActivated appear. An
     * unauthorized reply also reopens the password prompt.
     */
    public static void handleDeviceInfoResponse(HikCameraSetup self, LoginCallback listener, String response) {
        if (response != null && !response.isEmpty()) {
            boolean authorized = !response.contains("401 Unauthorized");
            listener.onLoginResult(false, authorized, !response.contains("subStatusCode") || !response.contains("notActivated"), null);
            if (!authorized) {
                self.promptPassword();
            }
        } else {
            listener.onLoginResult(false, false, false, null);
        }
    }

    /**
     * Sends the same form-encoded configuration as configureApp without the type, host and channel
     * fields and with two extra fields, wowzahost and wowzaapp, to the same endpoint, handing the
     * reply to PasswordChangeCallback. Without all four session fields nothing is sent and the
     * password_change_unsuccessful event is raised.
     */
    public static void sendRescueConfig(HikCameraSetup self) {
        boolean hasCameraManyData = (
                self.device.uid != null &&
                        self.device.sessionId != null &&
                        self.device.streamName != null && self.device.wowzaUrl != null);
        if (hasCameraManyData) {
            if (self.device.group == null) self.device.group = "";
            StringBuilder body = new StringBuilder();
            body.append("uid").append("=");
            body.append(self.device.uid.split("\\.")[0]).append("&").append("deviceid").append("=");
            body.append(self.device.sessionId).append("&").append("streamname").append("=");
            body.append(self.device.streamName).append("&").append("wowzahost").append("=");
            body.append(self.device.wowzaUrl).append("&").append("wowzaapp").append("=");
            body.append(self.device.defaultRealm).append("&").append("apihost").append("=");
            body.append(self.device.brand).append("&").append("apikey").append("=");
            body.append(self.device.group).append("&").append("isapi_user").append("=");
            body.append(formEncode(self.device.username2)).append("&").append("isapi_pass").append("=");
            body.append(formEncode(self.device.password)).append("&").append("httpport").append("=");
            body.append(self.device.httpPort).append("&");
            body.append("rtspport").append("=").append(self.device.rtspPort);

            String b = body.toString();

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Length", String.valueOf(body.length()));
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            self.httpClient.sendWithBody("PUT", "/ISAPI/OpenPlatform/Vaconfig?appname=pelvilor&appid=1320", headers, b, new PasswordChangeCallback(self));
        }
        else {
            self.callback.onEvent("password_change_unsuccessful", null);
        }
    }

    /**
     * Publishes progress by writing the text into device.serverName and the value into
     * device.retryCount3, then passing the device to the callback. The value -2 marks a failure
     * and is replaced by device.netmaskPrefix before it is stored.
     */
    public final void updateStatus(String statusDesc, int percent) {
        if (percent == -2) percent = device.netmaskPrefix;
        device.serverName = statusDesc;
        device.retryCount3 = percent;
        if (callback != null) callback.onDevice(device);
    }

    /**
     * A reply counts as successful when the text 200 OK appears anywhere in the raw HTTP response,
     * status line included.
     */
    public static boolean isSuccessResponse(HikCameraSetup self, String response) {
        return response != null && !response.isEmpty() && response.contains("200 OK");
    }

    /**
     * Central error handler keyed on the error text. A 401 reply asks for credentials again and
     * logs an auth-error event. password_change_unsuccessful and incorrect_subnet only report, and
     * SPECIAL_FAILURE logs device.firmware2 and shows a plain error dialog. Any other text either
     * restarts the flow at checkAccountStatus or, with killFlow or once device.attempts exceeds 4,
     * reports camera_setup_failed and shows an error dialog.
     */
    public final void handleError(String errorString, boolean killFlow) {
        if (errorString != null && errorString.contains("401 Unauthorized")) {
            if (device.password != null && !device.password.isEmpty()) {
                // A non-empty saved password means the user's own entry was rejected, so it is
                // cleared and a retry dialog appears; a stored or empty password leads straight to
                // the prompt instead.
                if (password != null && !password.isEmpty()) {
                    password = "";
                    eventSink.showDialogWithListener(
                            AppUtils.getLocalizedString(eventSink, R.string.credentials_not_accepted), AppUtils.getLocalizedString(eventSink, R.string.please_check_try_again),
                            10, new PasswordRetryCallback(this));
                }
                else promptPassword();
            }
            else promptPassword();

            JSONObject params = new JSONObject();
            try {
                params.put("error", String.format("[HIK] %s", errorString));
            } catch (JSONException e) {
                /* Ignore */
            }

            callback.onEvent("camera_setup_auth_error", params);
            eventSink.getEventTracker().queueEvent(eventSink.getEventTracker().eventBuilder.settingsEvent("camera_setup_auth_error", params), true);
        }
        else if ("password_change_unsuccessful".equals(errorString)) {
            callback.onEvent("password_change_unsuccessful", null);
            eventSink.getEventTracker().queueEvent(eventSink.getEventTracker().eventBuilder.settingsEvent("password_change_unsuccessful", null), true);
        }
        else if ("SPECIAL_FAILURE".equals(errorString)) {

            JSONObject params = new JSONObject();
            try {
                params.put("error", device.firmware2);
            } catch (JSONException e) {
                /* Ignore */
            }

            eventSink.getEventTracker().queueEvent(eventSink.getEventTracker().eventBuilder.settingsEvent("SPECIAL_FAILURE", params), true);

            eventSink.showDialogWithListener("Error", null, 0, new PopupDialogFragment.DialogCallback() {
                @Override
                public void onShown() {
                }

                @Override
                public void onResult(int selectedIndex) {
                    updateStatus("FAILURE", -2);
                }
            });

            return;
        }
        else if ("incorrect_subnet".equals(errorString)) {
            updateStatus("FAILURE", -2);
        }
        else {

            // killFlow short-circuits the increment. Otherwise, starting from 0, the first four
            // errors restart the flow and the fifth raises attempts to 5 and ends it.
            if (killFlow || ++device.attempts > 4) {
                callback.onEvent("camera_setup_failed", reportFailure(errorString));

                String displayStr = String.format(AppUtils.getLocalizedString(eventSink, R.string.error_occurred_while_installing), device.name);

                // With killFlow the raw error text is shown instead of the generic message naming
                // the device.
                if (killFlow) {
                    displayStr = errorString;
                }

                eventSink.showDialogWithListener("Error", displayStr, 0, new PopupDialogFragment.DialogCallback() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onResult(int selectedIndex) {
                        updateStatus("FAILURE", -2);
                    }
                });

            } else {
                reportFailure(errorString);
                checkAccountStatus();
            }
        }
    }

    /**
     * logMessage and reportFailure tag the text with the serial number and current attempt count,
     * queue it as an ipc_log or camera_setup_failed event, and return the JSON so handleError can
     * pass it on with the callback event.
     */
    public final JSONObject logMessage(String logMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("log", String.format("[HIK][%s][%s] %s", device.serialNumber, device.attempts, logMessage));
        } catch (JSONException e) {
            /* Ignore */
        }

        eventSink.getEventTracker().queueEvent(eventSink.getEventTracker().eventBuilder.settingsEvent("ipc_log", json), true);

        return json;
    }

    public final JSONObject reportFailure(String errorString) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", String.format("[HIK][%s][%s] %s", device.serialNumber, device.attempts, errorString));
        } catch (JSONException e) {
            /* Ignore */
        }

        eventSink.getEventTracker().queueEvent(eventSink.getEventTracker().eventBuilder.settingsEvent("camera_setup_failed", json), true);

        return json;
    }

    public class Counter {
        public int count;
    }

    /**
     * Encodes a form value as UTF-8; a null value becomes the text null through String.valueOf
     * before encoding, and the unencoded text is returned if the charset were rejected.
     */
    private static String formEncode(String value) {
        String s = String.valueOf(value);
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
