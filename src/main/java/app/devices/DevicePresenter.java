/*
 * Presenter contract around one current CameraDevice and a list of known devices, with an active
 * flag and access to the DeviceLogger, the ConnectionManager host and the AdapterLinkFactory.
 * DevicePresenterImpl keeps this state, and DevicePresenterBase forwards each of these calls to a
 * delegate.
 */
package app.devices;

import connection.ConnectionManager;
import app.device.CameraDevice;
import app.device.link.AdapterLinkFactory;
import app.presenter.Presenter;
import app.view.BaseView;

import java.util.List;

public interface DevicePresenter<V extends BaseView> extends Presenter<V> {
    CameraDevice getDevice();

    void setActive(boolean active);

    List<CameraDevice> getDevices();

    CameraDevice findMatchingDevice(CameraDevice device);

    boolean containsDevice(CameraDevice d);

    void removeDevice(CameraDevice d);

    public DeviceLogger getCallback();

    ConnectionManager getHost();

    void addDevice(CameraDevice device1);

    public AdapterLinkFactory getProvider();

    boolean isActive();
}
