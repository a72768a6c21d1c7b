/*
 * Authenticates discovered cameras against their IoT device shadows and turns shadow changes into
 * list status, prompts and dialogs. lookupDevice sends one device's credentials, records it as
 * authenticatingDevice and starts a 40-second TimeoutMonitor wait. onShadowUpdate later finds the
 * device by shadow key and settles it as needing activation, failed or authenticated, releasing
 * the wait. authenticateDevice2 and authenticateXvr instead batch re-authentication of devices
 * that authenticated before into one pending shadow update, which is sent once a submit is
 * requested. Authenticated devices go through syncDevice, which writes them back to the shadow,
 * reconciles long serials through SerialSyncState and hides same-IP devices that lack a shadow.
 */
package app.addcamera;

import android.graphics.Color;

import app.playback.callbacks.MultiTask;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.device.setup.DeviceViewHolder;
import app.device.setup.InstallResultHandler;
import app.devices.DevicePresenter;
import app.util.AppUtils;
import auth.AuthCallback;
import connection.ConnectionManager;
import dialog.MessageDialogFragment;
import hikvision.setup.HikvisionXvrDevice;
import media.DeferredAction;
import shadow.IotShadowManager;
import shadow.ShadowMessages;
import app.cache.events.CapturedTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraAuthPresenter extends DiscoveryController<CameraAuthView> {

    /**
     * Remembered credentials: lookupDevice copies defaultUsername into an empty username and
     * lastPassword into a null password. lastPassword is set by a successful authentication and
     * cleared by showAuthFailure when the failing device used it.
     */
    public String defaultUsername = "", lastPassword = "";

    /**
     * lookupDevice refuses unchecked devices once the shadow cache holds this many cameras; zero
     * or less turns the limit off. Being static and not final, a change affects every presenter.
     */
    public static int MAX_PENDING_AUTHS = 16;

    /**
     * Devices added to the open batch since it was last sent; every send resets it to 0.
     */
    public int pendingCount;

    /**
     * Set by authenticateDevice2 when asked to upload; the next point that checks it sends the
     * open batch and clears it.
     */
    public boolean pendingSubmit;

    /**
     * Shadow update that collects the auth actions of batched devices; null means no batch is
     * open.
     */
    public JSONObject pendingShadowUpdate;

    /**
     * Devices lookupDevice has handled before; only a device's first lookup resets authCount and,
     * when no credentials are remembered, its username or password.
     */
    public final Set<CameraDevice> lookedUpDevices = new HashSet<>();

    /**
     * Devices that share one IPv4 string, keyed by that string; markIpConflict adds pairs and
     * clearIpConflict takes devices out.
     */
    public final Map<String, Set<CameraDevice>> ipConflicts = new HashMap<>();

    public int retryCount2 = 0;

    public boolean retryEnabled = false;

    /**
     * activeDialog is captured in lookupDevice and put back into the view once the authentication
     * settles; pendingDialog is put back on scan end, discovery, discovery failure and pause.
     */
    public MessageDialogFragment activeDialog, pendingDialog;

    /**
     * The one device whose credentials are in flight, matched by shadow key; null when there is
     * none. onShadowUpdate clears it on activation, failure or success, and markUninstalled also
     * clears it.
     */
    public CameraDevice authenticatingDevice;

    public final TimeoutMonitor timeoutMonitor = new TimeoutMonitor();

    /**
     * Devices whose authentication has been sent, by lookupDevice or a batched re-authentication;
     * batched re-authentication skips them.
     */
    public final Set<CameraDevice> authTracker = new HashSet<>();

    /**
     * Serial reconciliation state handed to the lookups that syncDevice starts.
     */
    public final SerialSyncState syncState;
    
    public CameraAuthPresenter(CameraAuthView cameraAuthView, DevicePresenter<CameraAuthView> cameraPresenter) {
        super(cameraAuthView, cameraPresenter);
        syncState = new SerialSyncState(this);
    }

    @Override
    public void onScanFinished() {
        view.setContainedView(pendingDialog);
    }

    @Override
    public void onDiscovered() {
        view.setContainedView(pendingDialog);
        view.dismissDialogs();
    }

    @Override
    public void onDiscoverFailed() {
        view.setContainedView(pendingDialog);
        view.onAuthCompleted();
    }

    @Override
    public void fetchDiscoveryData() {
        super.fetchDiscoveryData();
        view.refreshCameras();
    }

    @Override
    public void onStop() {
        // Disposing cancels every timeout wait still pending; an interrupted TimeoutTask returns
        // without its timeout action, so none runs after the stop.
        timeoutMonitor.scheduler.dispose();

        // Reset devices that are still shown as authenticating
        for (CameraDevice device : view.getDevices()) {
            // Only devices still showing the authenticating text go back to the pending state,
            // since no result will reach them now.
            if (device.getInstallDetail().equals(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authenticating))) {
                device.installStatus = "iot_status_pending_authentication";
                device.statusColor = Color.BLACK;
            }
        }

        super.onStop();
    }

    @Override
    public void onShadowUpdate(final String shadowKey, AwsIotShadow.Device shadow) {
        // Update the UI as necessary: refresh the device list, track potential duplicate devices,
        // update an active dialog to show success or failure, etc

        CameraDevice device = findDeviceById(shadowKey);
        if (device != null) {
            // The shadow argument is replaced by the manager's current record for this device.
            // That record is also stored on the device so checkDuplicateIp can tell which of two
            // same-IP devices has a shadow.
            shadow = ((IotShadowManager) getHost()).getShadow().findDevice(device);
            device.shadowDevice = shadow;

            if (shadow == null) {
                String msg = String.format("Could find device shadow: %s", device.displayName);
            } else if (device instanceof HikvisionXvrDevice || (device.isForceDisplayCa() && !isCurrentAuthenticating(shadowKey))) {
                if (shadow.getChannels() == null) {
                    String.format("updateXvr() Missing channel info: %s", device.displayName);
                } else if (shadow.getInfo() == null) {
                    String.format("updateXvr() Missing info: %s", device.displayName);
                } else {

                    // Without add-by-IP data, blank fields are filled from the shadow key: an
                    // empty ipAddress and an empty hostname become shadowKeyText, and port 0
                    // becomes 80. Fields already set are kept.
                    if (shadow.getAddByIP() == null) {
                        if (device.ipAddress == null || device.ipAddress.isEmpty()){
                            device.ipAddress = device.shadowKeyText;
                            getCallback().logAction("guessing_xvr_ip");
                        }
                        if (device.hostname == null || device.hostname.isEmpty()) {
                            device.hostname = device.shadowKeyText;
                            getCallback().logAction("guessing_xvr_hostname");
                        }
                        if (device.port == 0) {
                            device.port = 80;
                            getCallback().logAction("guessing_xvr_port");
                        }
                    }else {
                        device.ipAddress = shadow.getAddByIP().getIp();
                        // The shadow's port must parse as a decimal integer, or parseInt throws
                        // and this update ends early.
                        device.port = Integer.parseInt(shadow.getAddByIP().getPort());
                        device.hostname = shadow.getAddByIP().getIp();
                    }

                    device.name = device.shadowKeyText;

                    CameraDevice.applyShadow(shadow, device, getDevice());

                    JSONArray deviceSerials = new JSONArray();

                    List<CameraDevice> send = new ArrayList<>();
                    send.add(device);

                    // Every channel key in the shadow becomes one serial in the list passed with
                    // this single-device upload.
                    for (String channel: shadow.getChannels().keySet()) {
                        deviceSerials.put(channel);
                    }

                    CameraDevice.uploadDevices(send, new CapturedTask(this, device, deviceSerials, shadow));
                }
            } else if (!isCurrentAuthenticating(shadowKey)) {
                //No active authentication currently in progress.  Just check the last perceived state.
                if (hasAuthenticated2(device, shadow)) {
                    device.authCount = 0;
                    if (shadow.getInfo() == null) {
                        String.format("Missing device info: %s", device.shadowKeyText);
                    } else {
                        syncDevice(shadowKey, device);

                        timeoutMonitor.releaseMonitor(device);
                        // Multi-stream devices take each channel's state from the shadow;
                        // single-stream devices have every channel marked active.
                        if (AppUtils.hasMultipleStreams(device)) {
                            updateChannels(device);
                        } else {
                            for (CaDeviceLookup dev : device.getChannelList()) {
                                dev.active = true;
                            }
                        }
                        device.updateInstallStatus(getDevice());
                    }
                }
            } else {
                //An authentication is in progress for this device
                CameraDevice authDevice = authenticatingDevice;

                if (shadow.getAuthentication() == null) {
                    String.format("Missing authentication info: %s", authDevice.shadowKeyText);
                } else {
                    if (shadow.getAuthentication().needsActivation() == null) {
                        String.format("Missing authentication info: %s", authDevice.shadowKeyText);
                    }

                    // A null needsActivation counts as not needing activation and falls through to
                    // the authenticated checks.
                    if (shadow.getAuthentication().needsActivation() != null && shadow.getAuthentication().needsActivation()) {
                        //Ask the user to update their camera
                        timeoutMonitor.releaseMonitor(authDevice);
                        if (authDevice.isHikvision()) {
                            view.showDeviceDetails(authDevice);
                        } else {
                            view.showPasswordPrompt();
                        }
                        // markUninstalled clears authenticatingDevice itself because the keys
                        // match, and it also restores activeDialog and refreshes the list.
                        markUninstalled(authDevice, false);
                        authDevice.needsActivation = true;
                        authenticatingDevice = null;
                        view.setContainedView(activeDialog);
                    } else if (shadow.getAuthentication().getAuthenticated() == null) {
                        // No result yet; a later update or the timeout settles it.
                    } else if (!shadow.getAuthentication().getAuthenticated()) {
                        // showAuthFailure releases the timeout and picks the prompt from the
                        // device's failure count.
                        showAuthFailure(authDevice, shadow.getAuthentication().getAuthenticationFailedReason());
                        authenticatingDevice = null;
                        view.setContainedView(activeDialog);
                    } else {
                        //Authentication succeeded
                        authDevice.authCount = 0;
                        // The working password is remembered so lookupDevice can fill it into
                        // devices that have no password.
                        lastPassword = authDevice.password;

                        // With info missing, authenticatingDevice stays set and the timeout keeps
                        // running, so a later update or the timeout settles the device.
                        if (shadow.getInfo() == null) {
                            String.format("Missing device info: %s", authDevice.shadowKeyText);
                        } else {
                            syncDevice(authDevice.shadowKeyText, authDevice);
                            timeoutMonitor.releaseMonitor(authDevice);

                            if (AppUtils.hasMultipleStreams(authDevice)) {
                                updateChannels(authDevice);
                                // Only multi-stream devices are reported ready to the view here.
                                view.onDeviceReady(authDevice);
                            } else {
                                for (CaDeviceLookup dev : authDevice.getChannelList()) {
                                    dev.active = true;
                                }
                            }
                            authDevice.updateInstallStatus(getDevice());

                            view.refreshCameras();

                            authenticatingDevice = null;
                            view.setContainedView(activeDialog);
                        }
                    }
                }
            }
        }

        // Every update that returns normally, including one for an unknown key, ends by posting a
        // DeferredAction for this key to the UI thread.
        view.postToUi(new DeferredAction(this, shadowKey, 9));
    }

    /**
     * Reads the manager's stored shadow rather than an incoming update. It returns false when the
     * shadow, its authentication block or the flag is missing, and otherwise the flag itself, with
     * no side effects, unlike hasAuthenticated2.
     */
    public final boolean wasPreviouslyAuthenticated(CameraDevice device) {
        AwsIotShadow.Device shadow = ((IotShadowManager) getHost()).getShadow().findDevice(device);

        if (shadow == null) {
            String.format("shadowPreviouslyAuthenticated() deviceShadow == null: %s", device.shadowKeyText);
            return false;
        }

        if (shadow.getAuthentication() == null) {
            String.format("shadowPreviouslyAuthenticated() Missing authentication info: %s", device.shadowKeyText);
            return false;
        }

        if (shadow.getAuthentication().getAuthenticated() == null) {
            String.format("shadowPreviouslyAuthenticated() eviceShadow.getAuthentication().getAuthenticated() == NULL: %s", device.shadowKeyText);
            return false;
        }
        return shadow.getAuthentication().getAuthenticated();
    }

    public final void updateChannels(CameraDevice device) {
        AwsIotShadow.Device shadow = ((IotShadowManager) getHost()).getShadow().findDevice(device);

        if (shadow == null) {
            return;
        }

        if (shadow.getChannels() == null) {
            return;
        }

        List<CaDeviceLookup> lookupList = device.getChannelList();
        Map channels = shadow.getChannels();
        for (CaDeviceLookup dev : lookupList) {
            // Each channel is looked up by slotIndex. Where there is no entry, the channel keeps
            // its current active flag; otherwise isActive decides it against getDevice().
            if ((AwsIotShadow.Channel) channels.get(dev.slotIndex) == null){
                //Channel shadow value does not exist, leave default authentication status
            } else {
                dev.active = dev.isActive(getDevice(), (AwsIotShadow.Channel) channels.get(dev.slotIndex));
            }
        }
    }

    public final void showAuthFailure(final CameraDevice device, String reason) {

        // Releasing first keeps the 40-second timeout from also firing for a result that is
        // already known.
        timeoutMonitor.releaseMonitor(device);
        device.authCount++;

        // A failing password that matches the remembered one is forgotten for every device, so
        // lookupDevice stops filling it in elsewhere.
        if (device.password.equals(lastPassword)) {
            lastPassword = null;
            device.password = "";
        }

        // Worked example: the first failure takes authCount from 0 to 1, clears the password and
        // goes straight to the setup prompt at the end. A second failure (count 2) shows a dialog
        // whose button reopens the setup prompt.
        if (device.authCount == 1) {
            device.password = "";
        }

        MessageDialogFragment.OnResultListener listener = new MessageDialogFragment.OnResultListener() {
            @Override
            public void onResult(int result, MessageDialogFragment dialog) {
                dialog.dismiss();
                view.showSetupPrompt(device);
            }
        };

        if (device.authCount > 1) {
            // Axis devices, matched by manufacturer or name ignoring case, get the timeout dialog
            // whatever the reason.
            if(device.manufacturer.toLowerCase().contains("axis") || device.name.toLowerCase().contains("axis")){
                view.showTimeoutDialog(device, listener);
            } else {
                // An empty reason, or the text null or (null), counts as no reason.
                if (reason == null || reason.isEmpty() || reason.contentEquals("") || reason.contentEquals("(null)") || reason.contentEquals("null")) {
                    view.showSetupPrompt(device);
                } else {
                    // The reason is mapped by name to a string resource called auth_fail_ followed
                    // by the reason. A result of 0 means there is no such resource, and the dialog
                    // then gets an empty reason.
                    int stringId = AppUtils.getIntConstant("auth_fail_" + reason, R.string.class);
                    String failureReason = "";
                    if (stringId != 0) {
                        //Match to string resources with the auth_fail_ prefix
                        failureReason = AppUtils.getLocalizedString(PelvilorApplication.appContext, stringId);
                    }

                    view.showAuthFailureDialog(device, listener, failureReason);
                }
            }
        } else {
            view.showSetupPrompt(device);
        }
    }

    /**
     * True only when authentication info exists, activation is not needed and authenticated is
     * set. A missing shadow, authentication block or authenticated flag gives false with no side
     * effects; the other false paths have side effects: prompts for the device under check,
     * failure status otherwise, and the timeout released.
     */
    public final boolean hasAuthenticated2(CameraDevice device, AwsIotShadow.Device deviceShadow) {
        if (deviceShadow == null) {
            String.format("hasAuthenticated() deviceShadow == null: %s", device.shadowKeyText);
            return false;
        }

        if (deviceShadow.getAuthentication() == null) {
            String.format("hasAuthenticated() Missing authentication info: %s", device.shadowKeyText);
            return false;
        }

        // This only records the gap; the test below treats a null as not needing activation.
        if (deviceShadow.getAuthentication().needsActivation() == null) {
            String.format("hasAuthenticated() Missing activation info: %s", device.shadowKeyText);
        }

        if (deviceShadow.getAuthentication().needsActivation() != null && deviceShadow.getAuthentication().needsActivation()) {
            // The device being authenticated gets a prompt and is marked uninstalled, which also
            // ends its authentication; any other device just shows the failure status.
            if (isCurrentAuthenticating(device.shadowKeyText)) {
                //Ask the user to update their camera
                if (device.isHikvision()) {
                    view.showDeviceDetails(device);
                } else {
                    view.showPasswordPrompt();
                }
                markUninstalled(device, false);
            } else {
                //No authentication in progress
                setAuthenticationFailed(device, deviceShadow);
            }
            device.needsActivation = true;
            timeoutMonitor.releaseMonitor(device);
            return false;
        } else if (deviceShadow.getAuthentication().getAuthenticated() == null) {
            // No result yet: false with no side effects, the same as the missing-data cases above.
            return false;
        } else if (!deviceShadow.getAuthentication().getAuthenticated()) {
            // Only a failure that answers this presenter's own credentials goes through
            // showAuthFailure and counts toward authCount.
            if (isCurrentAuthenticating(device.shadowKeyText)) {
                //This was in response to a previous update request
                showAuthFailure(device, deviceShadow.getAuthentication().getAuthenticationFailedReason());
            } else {
                setAuthenticationFailed(device, deviceShadow);
            }
            // On the showAuthFailure path the monitor is already gone, so this call changes
            // nothing there.
            timeoutMonitor.releaseMonitor(device);
            return false;
        }
        return true;
    }

    public final void setAuthenticationFailed(CameraDevice device, AwsIotShadow.Device deviceShadow) {
        // markUninstalled runs first and may set its own status, which the failure text below
        // overwrites. With pluginCreate false it never publishes a removal.
        markUninstalled(device, false);

        String failureReason = deviceShadow.getAuthentication().getAuthenticationFailedReason();
        if (failureReason == null || failureReason.isEmpty() || failureReason.contentEquals("") || failureReason.contentEquals("(null)") || failureReason.contentEquals("null")) {
            device.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authentication_failed);
            device.statusColor = Color.RED;
        } else {
            // Example: a reason with a matching auth_fail_ resource gives the failed text, a
            // colon, a line break and that resource's text. An unmatched reason gives the failed
            // text alone.
            int stringId = AppUtils.getIntConstant("auth_fail_" + failureReason, R.string.class);
            if (stringId != 0) {
                failureReason = ":\n" + AppUtils.getLocalizedString(PelvilorApplication.appContext, stringId);
            } else {
                failureReason = "";
            }
            device.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authentication_failed) + failureReason;
            device.statusColor = Color.RED;
        }

        view.refreshCameras();
    }

    public final boolean isCurrentAuthenticating(String shadowKey) {
        // False whenever no authentication is in flight.
        return authenticatingDevice != null && authenticatingDevice.shadowKeyText.equals(shadowKey);
    }

    public final CameraDevice findDeviceById(String shadowKey) {
        // One copy of the whole list, stale devices too: it changes on the UI thread while shadow updates look it up.
        List<CameraDevice> devices = new ArrayList<>(view.getShadowCache().cameras);
        // The first match wins, so a later device with the same key is never returned; null when
        // none match.
        for (int x = 0; x < devices.size(); x++) {
            if (devices.get(x).shadowKeyText.equals(shadowKey)) {
                return devices.get(x);
            }
        }
        return null;
    }

    @Override
    public void pause() {
        view.setContainedView(pendingDialog);

        IotShadowManager iotShadowManager = (IotShadowManager) getHost();
        // The DeferredAction goes through the shadow manager's handler rather than through the
        // view.
        iotShadowManager.handler.post(new DeferredAction(iotShadowManager, this, 12));
    }

    public void markUninstalled(CameraDevice camera, boolean pluginCreate) {
        // Ending the authentication here makes later updates for this key take the
        // not-authenticating path in onShadowUpdate.
        if (isCurrentAuthenticating(camera.shadowKeyText)) {
            authenticatingDevice = null;
        }
        camera.checked = false;
        camera.ready = false;

        // Only multi-stream devices have their channels switched off.
        if (AppUtils.hasMultipleStreams(camera)) {
            for (CaDeviceLookup cam : camera.getChannelList()) {
                cam.active = false;
            }
        }

        // Installed duplicates, and devices with an authenticated channel, show the uninstall
        // text. Other devices change status only when pluginCreate is true, and otherwise keep
        // whatever status they had.
        if (camera.isDuplicateOf(getDevice()) || camera.hasAuthenticatedChannel()) {
            camera.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_uninstall);
            camera.statusColor = Color.BLACK;
        } else {
            if (pluginCreate) {
                camera.installStatus = "   ";
                camera.statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;

                // The removal is published to the shadow unless the device suppresses it.
                if (!camera.suppressRemoval) {
                    ShadowMessages.publishDeviceRemoval(camera.shadowKeyText, getHost(), getCallback());
                }
            }
        }

        // Every call puts activeDialog back and refreshes the list, whichever status branch ran.
        view.setContainedView(activeDialog);
        view.refreshCameras();
    }

    public final void markIpConflict(CameraDevice newDevice, List<CameraDevice> allDevices) {
        if (newDevice == null) {
            return;
        }

        if (allDevices == null) {
            return;
        }

        // The flag is reset and the device is taken out of its old conflict set before the
        // recheck, so a device whose IP no longer clashes ends up unflagged.
        newDevice.ipv4Conflict = false;
        clearIpConflict(newDevice);//Remove stale data

        for (CameraDevice globalDevice : allDevices) {
            // This test does not depend on the loop variable: an unidentifiable new device exits
            // on the first pass with no conflict recorded.
            if (!CameraDevice.isIdentifiable(newDevice)) {
                break;
            }
            if (!CameraDevice.isIdentifiable(globalDevice)) {
                continue;
            }
            if (CameraDevice.areDevicesIdentical(newDevice, globalDevice)) {
                continue;
            }
            if (CameraDevice.isSameKind(newDevice, globalDevice)) {
                // Worked example: a new device A of the same kind as B, with the same IPv4 string
                // ignoring case, flags both and stores {A, B} under A's address. A later C
                // matching A adds itself to that same set, giving {A, B, C}.
                if (newDevice.ipv4Address != null && (!newDevice.ipv4Address.isEmpty() && newDevice.ipv4Address.equalsIgnoreCase(globalDevice.ipv4Address))) {
                    String msg = String.format("[markIpConflict] Identical ipv4Address found for %s", newDevice.displayName);
                    
                    Set<CameraDevice> devices = new HashSet<>();
                    devices.add(newDevice);
                    devices.add(globalDevice);

                    //One conflict set per duplicated IP
                    String ipv4 = newDevice.ipv4Address;
                    Set<CameraDevice> conflicts = ipConflicts.get(ipv4);

                    //Track duplication conflict
                    for (CameraDevice dev : devices) {
                        dev.ipv4Conflict = true;
                    }
                    if (conflicts == null) {
                        ipConflicts.put(ipv4, devices);
                    } else {
                        conflicts.addAll(devices);
                    }

                    // Only the first clashing device is recorded per call.
                    break;
                }
            }
        }
    }

    public final void clearIpConflict(CameraDevice device) {
        // The set is found by the device's current ipv4Address.
        Set<CameraDevice> set = ipConflicts.get(device.ipv4Address);
        if (set != null) {
            set.remove(device);
            // Example: removing A from {A, B} leaves {B}, so B's flag is cleared; removing A from
            // {A, B, C} leaves two, and both stay flagged. The removed device's own flag is left
            // to the caller, and an emptied set stays in the map.
            if (set.size() < 2) {
                for (CameraDevice dev : set) {
                    dev.ipv4Conflict = false;
                }
            }
        }
    }

    public void lookupDevice(final CameraDevice device, boolean captureXVR) {
        // Initiate the process, and inform the user what's going on
        String shadowKey = device.shadowKeyText;

        // The limit applies only to devices not yet checked, so a checked device can be looked up
        // again at any count.
        if (!device.checked && view.getShadowCache().getCameraCount() >= MAX_PENDING_AUTHS && MAX_PENDING_AUTHS > 0) {
            //Maximum number of pending auths reached
            view.onViewResumed();
            view.refreshCameras();
            return;
        }

        // A device already showing the authenticating text, as set by batched re-authentication,
        // is left alone.
        if (device.getInstallDetail().equals(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authenticating))) {
            view.refreshCameras();
            return;
        }
        device.checked = true;
        // Joining authTracker keeps batched re-authentication from sending this device again.
        authTracker.add(device);

        if (!lookedUpDevices.contains(device)) {
            device.authCount = 0;
            lookedUpDevices.add(device);

            if (AppUtils.isNullOrEmpty(defaultUsername))
                device.resetUsername();
            if (AppUtils.isNullOrEmpty(lastPassword))
                device.resetPassword();
        }

        // Only an empty-string username takes the default, and only a null password takes the
        // remembered one.
        if (device.username.equals("") && defaultUsername != null)
            device.username = defaultUsername;
        if (lastPassword != null && device.password == null)
            device.password = lastPassword;

        // Without both credentials nothing is sent and the setup prompt asks for them; the device
        // stays checked and tracked.
        if (AppUtils.isNullOrEmpty(device.username) || AppUtils.isNullOrEmpty(device.password)){
            view.showSetupPrompt(device);
            return;
        } else if (device.password.length() >= 16){
            view.showDeviceOffline(device);
            return;
        }

        try {
            // A JSONException while building this event's payload is swallowed, and the lookup
            // continues.
            getCallback().logDeviceEvent("lookup_model", device, new JSONObject().put("previous_auth_failures", device.authCount));
        } catch (JSONException e) {
            e.toString();
        }

        // The dialog on screen now is made non-cancelable and is restored when the result arrives.
        activeDialog = view.getContainedView();
        activeDialog.setCancelable(false);

        // This is what we are currently trying to authenticate
        authenticatingDevice = device;
        
        // The waiting text differs from the authenticating text, so a repeated lookupDevice call
        // is not stopped by the check above.
        device.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_waiting_for_response);
        device.statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        view.refreshCameras(); // Refresh display

        if (captureXVR) {
            // For XVR capture, the password is AES-256 encrypted with the shadow link's secret key
            // and Base64 encoded before it goes into the message.
            String encryptedPassword = AppUtils.encryptAes256Base64(((IotShadowManager) getHost()).caLink.getSecretKey(), device.password);
            JSONObject creds = new JSONObject();

            try {
                JSONObject message = new JSONObject();
                message.put("username",device.username);
                message.put("password",encryptedPassword);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("activate", true);
                jsonObject.put("authenticate", true);

                // The result has the form {"credentials": {"username", "password"}, "actions":
                // {"activate": true, "authenticate": true}} and is then wrapped per device by
                // wrapShadowDevices. A JSONException leaves creds partly filled, and it is still
                // sent.
                creds.put("credentials", message);
                creds.put("actions", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendShadowUpdate(device, device.wrapShadowDevices(creds));
        } else {
            sendShadowUpdate(device, device.buildCredentialsJson(getHost()));
        }

        // The wait lasts 40 seconds, and AuthCallback runs only if no result releases the device
        // first. Nothing new starts if the device is already monitored.
        timeoutMonitor.startTimeoutMonitor2(device, new AuthCallback(this, device, 5));
    }

    public final boolean checkDuplicateIp(CameraDevice targetDevice) {
        for (CameraDevice device : getDevices()) {
            if (device == targetDevice) {
                continue;
            }
            String ipv4 = targetDevice.ipv4Address;
            // Devices match by exact IPv4 string. Only the first match where exactly one of the
            // two has a shadow decides; pairs where both or neither have one are passed over.
            if (ipv4 != null && ipv4.equals(device.ipv4Address)) {
                if (device.shadowDevice == null && targetDevice.shadowDevice != null) {
                    // The other device, lacking a shadow, is dropped from tracking and from its
                    // conflict set, set pending in the cache and hidden; the target is kept, so
                    // the result is false.
                    authTracker.remove(device);
                    clearIpConflict(device);

                    // Remove from both camera list and roster
                    view.getShadowCache().setPending(device);
                    device.hidden = true;
                    return false;
                } else if (targetDevice.shadowDevice == null && device.shadowDevice != null) {
                    // The target is the shadowless duplicate, so the result is true, and its pin
                    // moves to the device that stays.
                    if (targetDevice.pinned) {
                        device.pinned = true;
                    }
                    return true;
                }
            }
        }
        // Also false when no other device shares the address.
        return false;
    }

    public final void authenticateDevice2(CameraDevice device, boolean uploadShadowUpdate) {
        try {
            // Passing true makes this call send the open batch, whether or not this device joins
            // it.
            if (uploadShadowUpdate)
                pendingSubmit = true;

            // XVR-style devices take the XVR path; the finally block still sends any batch left
            // open.
            if (device instanceof HikvisionXvrDevice || device.isForceDisplayCa()) { //has XVR behavior
                authenticateXvr(device);
                return;
            }

            AwsIotShadow.Device deviceShadow = ((IotShadowManager) getHost()).getShadow().findDevice(device);

            if (deviceShadow == null) {
                String msg = String.format("deviceShadow == null %s", device.shadowKeyText);
                // With no shadow the device is not authenticated; a visible status becomes blank
                // so it keeps its place in the layout.
                if (device.statusVisible) { //show a blank string status message, maintain its layered position
                    device.installStatus = "   ";
                    device.statusColor = Color.BLACK;
                }

                return;
            }

            // Only installed duplicates, and devices whose shadow says they authenticated before,
            // are re-authenticated; others stay install-pending.
            if (device.isDuplicateOf(getDevice()) || wasPreviouslyAuthenticated(device)) {
                if (authTracker.contains(device)) {
                    String msg = String.format("authenticateDevice(%s) device has been authenticated", device.shadowKeyText);
                    return;
                }
                authTracker.add(device);

                device.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authenticating);
                device.statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
                device.checked = true;
                view.refreshCameras();
                getHost();

                JSONObject creds = device.buildAuthActions();
                if (pendingShadowUpdate == null) {
                    pendingShadowUpdate = device.wrapShadowDevices(creds);
                } else {
                    device.updateShadowDevice(creds, pendingShadowUpdate);
                }

                // Worked example: calls for A and B with false, then C with true, put all three
                // into one update (pendingCount reaches 2, then 3). The update is sent on C's
                // call, after which the count returns to 0.
                pendingCount++;

                // Without a submit, the batch stays open for later devices.
                if (!pendingSubmit) { //Batch until a submit is requested
                    return;
                }

                sendShadowUpdate(null, pendingShadowUpdate);
                pendingShadowUpdate = null;
                pendingSubmit = false;
                pendingCount = 0;

                // The timeout watches only the device whose call sent the batch.
                timeoutMonitor.startTimeoutMonitor2(device, new DeferredAction(this, device, 10));
            } else {
                String msg = String.format("authenticateDevice(%s) not installed and not previously authenticated", device.shadowKeyText);
                return;//stay install pending
            }
        } catch (Exception e) {
            // Exceptions are swallowed; the finally block still runs.
            e.toString();
        } finally {
            // The batch goes out with the last device even when that device does not join it.
            if (pendingSubmit && pendingShadowUpdate != null) {
                // Example: if C above was already tracked, its early return still sends A and B
                // here.
                sendShadowUpdate(null, pendingShadowUpdate);
                pendingShadowUpdate = null;
                pendingSubmit = false;
                pendingCount = 0;
            }
        }
    }

    public final void authenticateXvr(CameraDevice device) {
        // A device already tracked is never sent twice.
        if (authTracker.contains(device)) {
            String msg = String.format("authenticateDevice(%s) device has been authenticated", device.shadowKeyText);
            return;
        }

        // Unlike authenticateDevice2, an XVR device that never authenticated before gets an empty
        // black status and is not sent.
        if (!wasPreviouslyAuthenticated(device)) {
            device.installStatus = "";
            device.statusColor = Color.BLACK;
            return;
        }
        authTracker.add(device);

        device.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_authenticating);
        device.statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        device.checked = true;
        view.refreshCameras();
        getHost();

        // The buildAuthActions output joins the open batch, or starts one.
        JSONObject creds = device.buildAuthActions();
        if (pendingShadowUpdate == null) {
            pendingShadowUpdate = device.wrapShadowDevices(creds);
        } else {
            device.updateShadowDevice(creds, pendingShadowUpdate);
        }

        pendingCount++;

        // There is no finally here; when this is called from authenticateDevice2, any batch left
        // open is sent by that method's finally block.
        if (pendingSubmit) {
            sendShadowUpdate(null, pendingShadowUpdate);
            pendingShadowUpdate = null;
            pendingSubmit = false;
            pendingCount = 0;

            // As in authenticateDevice2, only this device is timed.
            timeoutMonitor.startTimeoutMonitor2(device, new DeferredAction(this, device, 10));
        }
    }

    /**
     * Pushes the device to the shadow. If longSerial differs (ignoring case) from the identifier in
     * ipAddress, it is remapped from the cache or looked up once; serialsInSync stops parallel lookups for
     * the same serial.
     */
    public final void syncDevice(String shadowKey, CameraDevice device) {
        ((IotShadowManager) getHost()).getShadow().updateDevice(device);

        // The serial is checked on the list device found by key, which may be a different object
        // from device.
        CameraDevice uiDevice = findDeviceById(shadowKey);
        if (uiDevice != null) {
            boolean needsSync;
            String serial = uiDevice.longSerial;
            // Example: longSerial "ABC" with ipAddress "abc" needs nothing, "ABC" with "XYZ" needs
            // a sync, and a null longSerial never does.
            if (serial != null && !serial.equalsIgnoreCase(uiDevice.ipAddress)) {
                String.format("needsSynchronisation() change in long_serial detected! serial(%s) identifier(%s)",
                        uiDevice.longSerial, uiDevice.ipAddress);
                needsSync = true;
            } else {
                needsSync = false;
            }

            if (needsSync) {
                boolean synced;
                // A serial already known for this identifier is copied in without a lookup.
                if (syncState.serialRemap.containsKey(uiDevice.ipAddress)) {
                    String.format("syncFromCache() serialBefore: %s serialNow: %s", uiDevice.longSerial,
                            syncState.serialRemap.get(uiDevice.ipAddress));
                    uiDevice.longSerial = syncState.serialRemap.get(uiDevice.ipAddress);
                    syncState.presenter.view.refreshCameras();
                    synced = true;
                } else {
                    synced = false;
                }

                //Otherwise look the serial up unless a lookup is already pending
                if (!synced) {
                    String serialBefore = uiDevice.longSerial;
                    // The serial is marked in flight before the upload, so a second update for it
                    // while the lookup runs starts no second lookup.
                    if (syncState.serialsInSync.contains(serialBefore)) {
                        String msg = String.format("syncFromDeviceSupport() serial (%s) is being checked already!", serialBefore);
                    } else {
                        syncState.serialsInSync.add(serialBefore);
                        List<CameraDevice> send = new ArrayList<>();
                        send.add(uiDevice);
                        CameraDevice.uploadDevices(send, new InstallResultHandler(syncState, send, uiDevice, serialBefore));
                    }
                }
            }
        }

        // The result is not used here, but the call can still hide another device that shares the
        // IP.
        checkDuplicateIp(device);
        view.refreshList();
    }

    /**
     * Publishes the update through the shadow manager; device is null for batched sends and is
     * passed on to MultiTask.
     */
    public final void sendShadowUpdate(CameraDevice device, JSONObject shadowUpdate) {
        ConnectionManager manager = getHost();

        ((IotShadowManager) manager).publishUpdate(shadowUpdate.toString(),
                new MultiTask(this, device, 10));
    }

}
