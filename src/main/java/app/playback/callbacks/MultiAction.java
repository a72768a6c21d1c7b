/*
 * Bundles two objects and a kind so that one class can serve as a Requester action, a dialog
 * result listener, an address callback, a device-info response handler and an RxJava action. Each
 * interface method casts first and second to its own types, so an instance works only for the
 * method it was built for. invoke forwards playback events to an HttpClient. onResponse turns an
 * XML device-info reply into a JSON summary for an install listener. run removes a deleted camera
 * from the account's lists and refreshes the list on screen.
 */
package app.playback.callbacks;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.addcamera.DiscoveryFragment;
import app.camera.CameraConfigListener;
import app.install.InstallSession;
import app.playback.util.Requester;

import com.pelvilor.manythingviewer.Activities.DeviceDeleteConfirmListener;

import dialog.MessageDialogFragment;

import hikvision.setup.DigestHttpClient;
import hikvision.setup.HikCameraSetup;
import hikvision.setup.RecorderSetup;
import hikvision.setup.ResponseHandler;

import java.util.Objects;

import media.MediaMetadata;
import media.MediaState;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Serves many roles, like MultiTask. first and second change type per method, and kind only drives
 * invoke.
 */
public final class MultiAction implements Requester.Action,
        HikCameraSetup.AddressCallback,
        ResponseHandler, io.reactivex.functions.Action,
        MessageDialogFragment.OnResultListener {

    public final int kind;

    public final Object first;

    public final Object second;

    @Override
    public void onResult(int i, MessageDialogFragment dialog) {
        final DiscoveryFragment discoveryFragment = (DiscoveryFragment) this.first;
        final app.device.CameraDevice device = (app.device.CameraDevice) this.second;
        int instanceId = DiscoveryFragment.DEFAULT_REQUEST;
        Objects.requireNonNull(discoveryFragment);
        // i is ignored. Every dialog result dismisses the dialog at once and then asks again for the
        // device's password.
        dialog.dismiss();
        discoveryFragment.showDeviceDetails(device);
    }

    @Override
    public void invoke(Object obj) {
        // Kind 0 sends metadata, kind 1 sends a second-decoder release with a string, and every
        // other value sends a state update.
        switch (kind) {
            case 0: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onMetadataChanged((HttpClient.Event) this.first, (MediaMetadata) this.second);
                return;
            }
            case 1: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onSecondDecoderReleased((HttpClient.Event) this.first, (String) this.second);
                return;
            }
            default: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onStateUpdated((HttpClient.Event) this.first, (MediaState) this.second);
                return;
            }
        }
    }

    @Override
    public void onAddressConnected() {
        HikCameraSetup hikCameraSetup = (HikCameraSetup) this.first;
        CameraConfigListener listener = (CameraConfigListener) this.second;
        boolean verbose = HikCameraSetup.verbose;
        Objects.requireNonNull(hikCameraSetup);
        StringBuilder sb = new StringBuilder();
        sb.append("Using address: [");
        sb.append(hikCameraSetup.device.inetAddress);
        sb.append("]");
        // The chosen address is logged first, and then time sync starts with the listener captured
        // at construction.
        hikCameraSetup.logMessage(sb.toString());
        hikCameraSetup.syncTime(listener);
    }

    @Override
    public void onResponse(String response) {
        RecorderSetup dvrIpSetup = (RecorderSetup) this.first;
        InstallSession.Listener deviceInfoCallback = (InstallSession.Listener) this.second;
        int defaultValue = RecorderSetup.DEFAULT_VALUE;
        // isOkResponse splits the handling: a good reply is parsed for device details, and any
        // other reply is checked for its auth and activation status.
        boolean success = dvrIpSetup.isOkResponse(response);
        // This starts true and turns false only when an error body names the notActivated sub
        // status.
        boolean activated = true;
        if (success) {
            final DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            try {
                final JSONObject deviceInfo = new JSONObject();
                // getJSONObject throws when the parsed XML has no DeviceInfo element; the catch
                // then reports no support at all.
                final JSONObject info = XML.toJSONObject(httpResponse.body).getJSONObject("DeviceInfo");
                // manufacturer is always set. Each optional field is copied under a snake_case key
                // only when present, so a reply with just a model yields manufacturer and model
                // alone.
                deviceInfo.put("manufacturer", "HIKVISION");
                if (info.has("model")) {
                    deviceInfo.put("model", info.getString("model"));
                }
                if (info.has("serialNumber")) {
                    deviceInfo.put("serial", info.getString("serialNumber"));
                }
                if (info.has("firmwareVersion")) {
                    deviceInfo.put("firmware_version", info.getString("firmwareVersion"));
                }
                if (info.has("deviceType")) {
                    deviceInfo.put("device_type", info.getString("deviceType"));
                }
                // On success all three flags are true and the gathered info is passed along.
                deviceInfoCallback.loadDeviceSupport(true, true, true, deviceInfo);
            }
            catch (JSONException exception) {
                exception.toString();
                deviceInfoCallback.loadDeviceSupport(false, false, false, null);
            }
        }
        else {
            // A reply containing 401, 403 or 405 followed by a space marks the request
            // unauthorized. For example, "401 Unauthorized" gives false, while any other failure
            // keeps authorized true.
            final boolean authorized = !response.contains("401 ") && !response.contains("403 ") && !response.contains("405 ");
            try {
                final JSONObject statusObject = XML.toJSONObject(DigestHttpClient.parseResponse(response).body);
                // The status object is the value of the first top-level key, whatever its name. A
                // value that is not an object gives null and leaves activated true, and an empty
                // body makes keys().next() throw into the catch.
                final JSONObject rootObject = statusObject.optJSONObject(statusObject.keys().next());
                final String optString = rootObject == null ? null : rootObject.optString("subStatusCode");
                if (optString != null && optString.equals("notActivated")) {
                    activated = false;
                }
            }
            catch (Exception ex) {
                ex.toString();
            }
            // Errors while parsing are swallowed above, so this call always runs, with support
            // false and whatever auth and activation flags were found.
            deviceInfoCallback.loadDeviceSupport(false, authorized, activated, null);
        }
    }

    @Override
    public void run() {
        final DeviceDeleteConfirmListener deviceDeleteConfirmListener = (DeviceDeleteConfirmListener) this.first;
        final CameraDevice cameraDevice = (CameraDevice) this.second;
        // This fails fast with a NullPointerException when the list has no activity, before any
        // list is changed.
        Objects.requireNonNull(deviceDeleteConfirmListener.deviceList.activity);
        AccountManager accountManager = AccountManager.instance;
        // The device leaves the visible list, the full device list and the current account's items
        // before the refresh, so the redrawn list no longer shows it.
        accountManager.visibleDevices.remove(cameraDevice);
        accountManager.devices.remove(cameraDevice);
        Objects.requireNonNull(deviceDeleteConfirmListener.deviceList.activity);
        accountManager.currentAccount.items.remove(cameraDevice);
        deviceDeleteConfirmListener.deviceList.activity.refreshDeviceList();
    }

    public MultiAction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
