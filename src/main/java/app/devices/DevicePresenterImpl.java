/*
 * Holds the device state that DevicePresenterBase instances delegate to. It keeps a list of
 * CameraDevices without matching duplicates, one current device, the host, logger and provider
 * passed in, and an active flag that starts false. destroy tears down the host's IotShadowManager
 * connection and its handler thread.
 */
package app.devices;

import connection.ConnectionManager;
import app.device.CameraDevice;
import app.device.link.AdapterLinkFactory;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import app.presenter.EventSource;

import shadow.IotShadowManager;

import java.util.ArrayList;
import java.util.List;

public class DevicePresenterImpl extends EventSource implements DevicePresenter {
    public final List<CameraDevice> devices;
    public final AdapterLinkFactory provider;
    public final ConnectionManager host;
    public final CameraDevice device;
    public final DeviceLogger callback;
    public boolean active = false;

    public DevicePresenterImpl(AdapterLinkFactory provider, ConnectionManager host, CameraDevice device, DeviceLogger callback) {
        super(null);
        this.provider = provider;
        this.host = host;
        this.device = device;
        this.callback = callback;
        devices = new ArrayList<>();
    }

    @Override
    public CameraDevice getDevice() {
        return device;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void destroy() {
        disposables.dispose();

        // Order matters here. The MQTT client is disconnected and connected is cleared first; then
        // the handler thread is interrupted and its looper quit, after which the looper runs no
        // further queued messages. The host must be an IotShadowManager, or the cast throws.
        IotShadowManager manager = (IotShadowManager) host;
        AWSIotMqttManager client = manager.mqttClient;
        if (client != null) {
            client.disconnect();
            manager.connected = false;
        }
        manager.handlerThread.interrupt();
        manager.handler.removeCallbacks(null);
        manager.handler.getLooper().quit();
    }

    @Override
    public List<CameraDevice> getDevices() {
        return devices;
    }

    /**
     * Returns the first stored device, in insertion order, that is of the same kind and is either
     * identical or has equal shadowKeyText plus channel as text. For example, shadowKeyText "cam"
     * with channel 2 compares as "cam2". Returns null when nothing matches, including when the
     * list is empty.
     */
    @Override
    public CameraDevice findMatchingDevice(CameraDevice device) {
        for (final CameraDevice d : devices) {
            if (CameraDevice.isSameKind(device, d)) {
                if (CameraDevice.areDevicesIdentical(device, d))
                    return d;

                boolean isSame = (d != null && device != null)
                        && (d.shadowKeyText + d.channel)
                        .equals(device.shadowKeyText + device.channel);

                if (isSame)
                    return d;
            }
        }
        return null;
    }

    @Override
    public boolean containsDevice(CameraDevice device) {
        return findMatchingDevice(device) != null;
    }


    @Override
    public void removeDevice(CameraDevice device) {
        // Uses List.remove with equals rather than findMatchingDevice, so only the first element
        // equal to the argument is removed.
        devices.remove(device);
    }

    @Override
    public DeviceLogger getCallback() {
        return callback;
    }

    @Override
    public ConnectionManager getHost() {
        return host;
    }

    @Override
    public void addDevice(CameraDevice device) {
        // A device that matches one already stored is ignored, so the first copy added is the one
        // kept.
        if (findMatchingDevice(device) == null)
            devices.add(device);


    }

    @Override
    public AdapterLinkFactory getProvider() {
        return provider;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
