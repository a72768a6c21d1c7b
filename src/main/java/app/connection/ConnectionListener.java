package app.connection;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

/**
 * Registered with an IotShadowManager; called on its handler thread.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    void onMessage(String topic, String message);

    void onShadowUpdate(String key, AwsIotShadow.Device device);

    /**
     * Called after the shadow's discovery data key changed.
     */
    void fetchDiscoveryData();
}
