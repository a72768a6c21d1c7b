/*
 * Keeps the list of found camera devices and drives the cloud lookup of their support data,
 * reporting to a DeviceEventListener. addDevice and refreshDevices share the lock. refreshDevices
 * starts a DeviceSupportFetchThread when a device is still offline and no fetch is running, and
 * that thread calls refreshDevices again when it finishes. Once no device is offline, the list is
 * reported and onScanFinished fires. applyDeviceResponse turns a JSON reply into updates on the
 * matching devices.
 */
package app.device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Callbacks may be invoked from a background thread, so any UI work should be posted
// to the UI thread.
public class DeviceSyncManager {
    /**
     * Values for fetchMode. Any other value makes a fetch pass do nothing except reset running and
     * refresh.
     */
    public static final int FETCH_MODE_BATCH = 1;
    public static final int FETCH_MODE_SEQUENTIAL = 2;
    public static final int FETCH_MODE_ONCE_OFF = 0;

    public final Object lock;
    /**
     * The fetch thread reads and writes these flags as well. While running is true, no second
     * fetch thread is started.
     */
    public volatile boolean paused;
    public volatile boolean running;
    public int fetchMode;
    public final DeviceEventListener callback;
    /**
     * Accessed under lock in this class. contains keeps out duplicates, comparing with
     * CameraDevice.equals.
     */
    public final ArrayList<CameraDevice> devices;

    public DeviceSyncManager(DeviceEventListener callback) {
        this.lock = new Object();
        this.paused = false;
        this.running = false;
        this.fetchMode = FETCH_MODE_BATCH;
        this.devices = new ArrayList<>();
        this.callback = callback;
    }

    public void addDevice(CameraDevice device){
        synchronized (lock) {
            if (!devices.contains(device)){
                devices.add(device);
                // Adding a device triggers a refresh at once, so an offline newcomer starts a
                // fetch if none is running.
                refreshDevices();
            }
        }
    }

    public final void refreshDevices() {
        synchronized (lock) {
            boolean hasUnknownDevices = false;
            // When paused, the search for offline devices is skipped, so the list is reported
            // straight away as if every device were known.
            if (!paused) {
                for (int i = 0; i < devices.size(); i++) {
                    if (!devices.get(i).online) {
                        hasUnknownDevices = true;
                        break;
                    }
                }
            }
            // If a fetch is already running while devices are still offline, nothing happens here;
            // the running thread's closing refresh picks them up.
            if (!running && hasUnknownDevices) {
                // request support status from the cloud
                running = true;
                new DeviceSupportFetchThread(this).start();
            } else if (!hasUnknownDevices) {
                // display current found devices
                for (int i = 0; i < devices.size(); i++) {
                    // Batch mode reports each device with onDeviceAdded and sequential mode with
                    // onDeviceSelected. Once-off mode reports none here and only gets
                    // onScanFinished.
                    if (fetchMode == FETCH_MODE_BATCH) {
                        callback.onDeviceAdded(devices.get(i));
                    } else  if (fetchMode == FETCH_MODE_SEQUENTIAL){
                        callback.onDeviceSelected(devices.get(i));
                    }

                }
                callback.onScanFinished();
            }
        }
    }

    public static void applyDeviceResponse(List<CameraDevice> devices, String apiResponse, DeviceEventListener callback) {
        if (apiResponse == null) return;
        // A JSONException at any point stops the loop, and devices updated before it keep their
        // changes.
        try {
            JSONObject fullResponse = new JSONObject(apiResponse);
            JSONArray responseArray = fullResponse.optJSONArray("result");
            // Each result entry is matched to one device. If the entry has iot_key, it is compared
            // with shadowKeyText; otherwise hostname is compared. The first match wins, and
            // entries with no match are skipped.
            for (int i = 0; responseArray != null && i < responseArray.length(); i++) {
                JSONObject serial = (JSONObject) responseArray.opt(i);

                CameraDevice device = null;
                if (serial.has("iot_key")) {
                    // match by IoT key
                    String shadow = serial.optString("iot_key");
                    if (shadow != null && devices != null) {
                        for (int j = 0; j < devices.size(); j++) {
                            String key = devices.get(j).shadowKeyText;
                            if (shadow.equals(key)) {
                                device = devices.get(j);
                                break;
                            }
                        }
                    }
                } else {
                    // match by hostname
                    String hostname = serial.optString("hostname");
                    if (hostname != null && devices != null) {
                        for (int j = 0; j < devices.size(); j++) {
                            String hostname2 = devices.get(j).hostname;
                            if (hostname.equals(hostname2)) {
                                device = devices.get(j);
                                break;
                            }
                        }
                    }
                }

                // Fields are overwritten from the reply, and missing keys give empty strings,
                // false or 0. region is set twice and ends up holding firmware_region, and
                // ipAddress also takes long_serial.
                if (device != null) {
                    device.hasCloudCopy = serial.optBoolean("display");
                    device.pendingUpdate = true;

                    device.name = serial.optString("name");
                    device.hostname = serial.optString("hostname");
                    JSONArray warnings = serial.optJSONArray("warnings");
                    device.manufacturer = serial.optString("manufacturer");
                    device.model2 = serial.optString("model");
                    device.shortSerial = serial.optString("short_serial");
                    device.longSerial = serial.optString("long_serial");
                    device.region = serial.optString("region");
                    serial.optString("platform");
                    device.selected = serial.optBoolean("supported");
                    device.supportedCa = serial.optBoolean("supported_ca");
                    device.hasCloudCopy = serial.optBoolean("display");
                    device.displayCa = serial.optBoolean("display_ca");
                    device.iconUrl = serial.optString("image_url_thumb");
                    serial.optString("firmware_url_template");
                    device.firmware2 = serial.optString("firmware_version");
                    serial.optString("app_url_template");
                    device.owner2 = serial.optString("firmware_url");
                    device.lastSeen = serial.optString("app_version");
                    device.token2 = serial.optString("app_url");
                    device.deviceName = serial.optString("friendly_model_name");
                    device.createdTime = serial.optLong("model_id");

                    device.region = serial.optString("firmware_region");
                    device.location = serial.optString("firmware_brand");
                    device.displayName = serial.optString("previous_firmware_version_cap");

                    serial.optString("platform");
                    device.host2 = serial.optString("rescue_url");
                    device.ipAddress = serial.optString("long_serial");
                    device.phoneId = serial.optString("phoneid");
                    // Every matched device becomes an IPC device on channel 1. cloudEligible is
                    // worked out only after the other fields are set.
                    device.deviceKind = "IPC";
                    device.channel = 1;
                    device.cloudEligible = CameraDevice.hasCaOrDevice(device);

                    // warnings are read but not acted on
                    warnings = serial.optJSONArray("warnings");
                    for (int j = 0; warnings != null && j < warnings.length(); j++) {
                        if ("needModelName".equals(warnings.getString(j))) {
                        } else if ("deviceNotRecognized".equals(warnings.getString(j))) {
                        }
                    }

                    // A friendly model name of the text null or Device falls back to the device
                    // name.
                    if (device.deviceName.contentEquals("null") ||
                            device.deviceName.contentEquals("Device")){
                        device.deviceName = device.name;
                    }

                    device.normalizeIcon();
                    // Each updated device is handed to the listener through onDeviceRemoved.
                    callback.onDeviceRemoved(device);
                }
            }
        } catch(JSONException ex) {
            // malformed response is ignored
        }
    }
}
