/*
 * Sends discovery progress to the activity's event tracker as settings events on one channel,
 * which is "camera_discovery" unless another name is given. Each report builds a JSON object with
 * an action field. The summary reports (complete, connection_error, stop, timeout) add counts
 * taken from the device list plus the running total. reportStart resets that total and
 * incrementTotal raises it, so a run begins with reportStart. A JSONException is swallowed, and
 * that report sends nothing.
 */
package app.device;

import app.ui.BaseCameraActivity;

import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryReporter {
    public final BaseCameraActivity eventSink;
    public final String channelName;
    /**
     * Counter kept since the last reportStart, independent of the size of any device list passed
     * in.
     */
    public int total;

    public DiscoveryReporter(BaseCameraActivity param) {
        this.channelName = "camera_discovery";
        this.eventSink = param;
    }

    public DiscoveryReporter(BaseCameraActivity bytesIn, String bytesOut) {
        this.eventSink = bytesIn;
        this.channelName = bytesOut;
    }

    /**
     * Fields come from the flag counters below: for example, three devices with pendingUpdate
     * true, false, true give checked 2. installing is always 0. A null entry in devices throws
     * NullPointerException, which is not caught, so nothing is queued.
     */
    public void reportComplete(ArrayList<CameraDevice> devices) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "complete");
            jsonObject.put("checked", countChecked(devices));
            jsonObject.put("total", total);
            jsonObject.put("resolved", countResolved(devices));
            jsonObject.put("supported", countSupported(devices));
            validateAll(devices);
            jsonObject.put("installing", 0);
            jsonObject.put("installed", countInstalled(devices));
            String eventData = jsonObject.toString(2);
            // Every report builds its event from the JSON object on this reporter's channel and
            // queues it with the flag true.
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Same counts as reportComplete plus the error text. A null error is dropped, because
     * JSONObject.put with a null value removes the key.
     */
    public void reportConnectionError(String error, ArrayList<CameraDevice> devices) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "connection_error");
            jsonObject.put("checked", countChecked(devices));
            jsonObject.put("total", total);
            jsonObject.put("resolved", countResolved(devices));
            jsonObject.put("supported", countSupported(devices));
            validateAll(devices);
            jsonObject.put("installing", 0);
            jsonObject.put("installed", countInstalled(devices));
            jsonObject.put("error", error);
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Resets total and sends only the action; no device counts are included.
     */
    public void reportStart() {
        try {
            this.total = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "start");
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Same fields as reportComplete, differing only in the action name.
     */
    public void reportStop(ArrayList<CameraDevice> devices) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "stop");
            jsonObject.put("checked", countChecked(devices));
            jsonObject.put("total", total);
            jsonObject.put("resolved", countResolved(devices));
            jsonObject.put("supported", countSupported(devices));
            validateAll(devices);
            jsonObject.put("installing", 0);
            jsonObject.put("installed", countInstalled(devices));
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Also the same shape as complete; total is whatever incrementTotal reached since reportStart.
     */
    public void reportTimeout(ArrayList<CameraDevice> devices) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "timeout");
            jsonObject.put("checked", countChecked(devices));
            jsonObject.put("total", total);
            jsonObject.put("resolved", countResolved(devices));
            jsonObject.put("supported", countSupported(devices));
            validateAll(devices);
            jsonObject.put("installing", 0);
            jsonObject.put("installed", countInstalled(devices));
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Counts devices flagged pendingUpdate, which the summaries report as checked.
     */
    public final int countChecked(ArrayList<CameraDevice> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).pendingUpdate) count++;
        }
        return count;
    }

    /**
     * Devices built by queryDeviceRecords start with resolved set to true.
     */
    public final int countResolved(ArrayList<CameraDevice> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).resolved) count++;
        }
        return count;
    }

    /**
     * Counts selected devices, which the summaries report under supported.
     */
    public final int countSupported(ArrayList<CameraDevice> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).selected) count++;
        }
        return count;
    }

    public final int countInstalled(ArrayList<CameraDevice> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).installed) count++;
        }
        return count;
    }

    /**
     * Walks the list only to reject null entries with NullPointerException. It always returns 0,
     * and the callers here ignore that value.
     */
    public final int validateAll(ArrayList<CameraDevice> list) {
        for (CameraDevice device : list) {
            Objects.requireNonNull(device);
        }
        return 0;
    }

    public void incrementTotal() {
        total++;
    }

    /**
     * SSID and MAC come from the current connection info; with a null manager, both are the text
     * "null".
     */
    public void reportWifiDetails(WifiManager wifiManager) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "wifiDetails");
            String ssid = (wifiManager == null) ? "null" : wifiManager.getConnectionInfo().getSSID();
            jsonObject.put("SSID", ssid);
            String macAddress = (wifiManager == null) ? "null" : wifiManager.getConnectionInfo().getMacAddress();
            jsonObject.put("MAC-address", macAddress);
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Describes one resolved device: supported is selected, display is hasCloudCopy, model is
     * model2 and firmwareBrand is location. firmwareRegion is put as null, which removes that key.
     */
    public void reportServiceResolved(CameraDevice cameraDevice) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "serviceResolved");
            jsonObject.put("hostName", cameraDevice.hostname);
            jsonObject.put("serviceName", cameraDevice.name);
            jsonObject.put("supported", cameraDevice.selected);
            jsonObject.put("display", cameraDevice.hasCloudCopy);
            jsonObject.put("installed", cameraDevice.installed);
            jsonObject.put("manufacturer", cameraDevice.manufacturer);
            jsonObject.put("model", cameraDevice.model2);
            jsonObject.put("firmwareBrand", cameraDevice.location);
            jsonObject.put("firmwareRegion", (String) null);
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }

    /**
     * Same as reportServiceResolved but reports supportedCA and displayCA from the device's CA
     * fields instead of supported and display.
     */
    public void reportServiceResolvedCA(CameraDevice cameraDevice) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "serviceResolved");
            jsonObject.put("hostName", cameraDevice.hostname);
            jsonObject.put("serviceName", cameraDevice.name);
            jsonObject.put("supportedCA", cameraDevice.supportedCa);
            jsonObject.put("displayCA", cameraDevice.displayCa);
            jsonObject.put("installed", cameraDevice.installed);
            jsonObject.put("manufacturer", cameraDevice.manufacturer);
            jsonObject.put("model", cameraDevice.model2);
            jsonObject.put("firmwareBrand", cameraDevice.location);
            jsonObject.put("firmwareRegion", (String) null);
            String eventData = jsonObject.toString(2);
            eventSink.getEventTracker().queueEvent(
                eventSink.getEventTracker().eventBuilder.settingsEvent(channelName, jsonObject), true
            );
        } catch (JSONException jsonException) {
            jsonException.toString();
        }
    }
}
