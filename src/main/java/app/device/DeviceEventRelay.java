/*
 * Groups an activity that serves as the event sink, one camera device, and a callback that
 * delivers named events with JSON payloads or device updates.
 */
package app.device;

import app.ui.BaseCameraActivity;

import org.json.JSONObject;

public class DeviceEventRelay {
    public final BaseCameraActivity eventSink;
    public final CameraDevice device;
    public final DeviceEventCallback callback;

    public DeviceEventRelay(BaseCameraActivity bytesIn, CameraDevice bytesOut, DeviceEventCallback param) {
        this.device = bytesOut;
        this.eventSink = bytesIn;
        this.callback = param;
    }

    public interface DeviceEventCallback {
        void onEvent(String eventName, JSONObject payload);

        void onDevice(CameraDevice cameraDevice);
    }
}
