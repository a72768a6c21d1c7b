/*
 * Turns log calls into settings events queued on a MetadataUploader. Every public log method
 * funnels into sendLog, which puts the message under "action". When a device is given, it adds a
 * "camera_or_xvr" object with the device's model, serial, hostname and addresses. When the
 * caller's JSON is non-empty, it adds that JSON as "other_info". Calls without an explicit event
 * id use "ca_setup".
 */
package app.devices;

import app.device.CameraDevice;

import app.stream.MetadataUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoggerImpl implements DeviceLogger {
    public final MetadataUploader connection;


    public DeviceLoggerImpl(MetadataUploader connection) {
        this.connection = connection;
    }

    @Override
    public void logSetup(String eventMessage, CameraDevice device) {
        sendLog("ca_setup", eventMessage, device, null);
    }

    @Override
    public void logEvent(String eventId, String eventMessage, JSONObject event) {
        sendLog(eventId, eventMessage, null, event);
    }

    @Override
    public MetadataUploader getConnection() {
        return connection;
    }

    @Override
    public void logMessage(String eventId, String eventMessage) {
        sendLog(eventId, eventMessage, null, null);
    }
    
    @Override
    public void logDeviceEvent(String eventMessage, CameraDevice device, JSONObject event) {
        sendLog("ca_setup", eventMessage, device, event);
    }

    @Override
    public void logInfo(String eventMessage, JSONObject info) {
        sendLog("ca_setup", eventMessage, null, info);
    }

    @Override
    public void logAction(String eventMessage) {
        sendLog("ca_setup", eventMessage, null, null);
    }



    /**
     * Runs synchronously inside each log method. A JSONException while adding a field leaves that
     * field out, and the event is still queued. Example: logAction("scan") queues event id
     * ca_setup with the payload {"action":"scan"} only, since no device or extra JSON was given.
     */
    public void sendLog(String eventId, String eventMessage, CameraDevice device, JSONObject event) {
        JSONObject otherInfo = new JSONObject();
        JSONObject adapterInfo = new JSONObject();
        JSONObject deviceInfo = new JSONObject();
        try {
            otherInfo.put("action", eventMessage);
        } catch (JSONException ex) { ex.toString(); }
        // org.json's put removes a key whose value is null. So a device whose five fields are all
        // null leaves deviceInfo empty, and the camera_or_xvr block is then omitted below.
        if (device != null) {
            try {
                deviceInfo.put("model", device.model);
                deviceInfo.put("serial", device.serialNumber);
                deviceInfo.put("hostname", device.hostname);
                deviceInfo.put("ipv4", device.ipv4Address);
                deviceInfo.put("ipv6", device.ipv6Address);
            } catch (JSONException ex) { ex.toString(); }
        }
        if (adapterInfo.length() > 0) {
            try { otherInfo.put("adapter", adapterInfo); } catch (JSONException ex) { ex.toString(); }
        }
        if (deviceInfo.length() > 0) {
            try { otherInfo.put("camera_or_xvr", deviceInfo); } catch (JSONException ex) { ex.toString(); }
        }
        if (event != null && event.length() > 0) {
            try { otherInfo.put("other_info", event); } catch (JSONException ex) { ex.toString(); }
        }
        otherInfo.toString();
        connection.queueEvent(connection.eventBuilder.settingsEvent(eventId,otherInfo), true);
    }

}
