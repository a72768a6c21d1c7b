/*
 * Contract for reporting setup and device events. Each call carries a message and, optionally, an
 * event id, a CameraDevice or extra JSON; getConnection exposes the MetadataUploader in use.
 */
package app.devices;

import app.device.CameraDevice;

import app.stream.MetadataUploader;

import org.json.JSONObject;

public interface DeviceLogger {
    void logSetup(String eventMessage, CameraDevice device);

    void logEvent(String eventId, String eventMessage, JSONObject event);

    MetadataUploader getConnection();

    void logMessage(String eventId, String eventMessage);

    void logDeviceEvent(String eventMessage, CameraDevice device, JSONObject event);

    void logInfo(String eventMessage, JSONObject info);

    void logAction(String eventMessage);
}
