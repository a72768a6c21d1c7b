package presenter;

import app.account.CameraDevice;

/**
 * The device list screen as seen by the requests it starts, such as the HDMI output toggle.
 */
public interface DeviceListPresenter {
    void onWentOffline();

    void onWentOnline();

    void onHidden();

    void onHdmiError();

    void onHdmiStateChanged(boolean enabled);

    void onDeviceUpdated(CameraDevice device);

    void onDeviceChanged(CameraDevice device);
}
