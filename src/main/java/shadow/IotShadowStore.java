package shadow;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import java.util.Map;

import app.device.CameraDevice;

/**
 * The reported devices, discovery data and bucket of a cloud adapter's shadow.
 */
public interface IotShadowStore {
    void clear();

    AwsIotShadow.Device findDevice(CameraDevice device);

    String getBucketUrl();

    Map<String, AwsIotShadow.Device> getDeviceMap();

    String getDiscoveryData();

    void updateDevice(CameraDevice device);
}
