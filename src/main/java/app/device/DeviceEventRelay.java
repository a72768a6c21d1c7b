package app.device;

import app.ui.AppHolder;

import org.json.JSONObject;

/**
 * Bundles an event sink, a device and a callback. The callback receives named JSON events and
 * device updates.
 */
public class DeviceEventRelay {
    public final AppHolder eventSink;
    public final CameraDevice device;
    public final DeviceEventCallback callback;

    public DeviceEventRelay(AppHolder bytesIn, CameraDevice bytesOut, DeviceEventCallback param) {
        this.device = bytesOut;
        this.eventSink = bytesIn;
        this.callback = param;
    }

    public interface DeviceEventCallback {
        void onEvent(String eventName, JSONObject payload);

        void onDevice(CameraDevice cameraDevice);
    }
}
