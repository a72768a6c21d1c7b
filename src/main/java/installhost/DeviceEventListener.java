package installhost;

import app.device.CameraDevice;

import java.util.Map;

/**
 * Activity that keeps the cameras added by IP address, keyed by hostname followed by channel.
 */
public interface DeviceEventListener {
    Map<String, CameraDevice> getCamerasByHostKey();
}
