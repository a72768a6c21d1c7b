package camera.setup;

import hikvision.setup.HikCameraSetup;
import hikvision.setup.ResponseHandler;

import java.net.InetAddress;

/**
 * Answer of the password page at one of the camera's addresses: the camera is reached there, or
 * the next address is tried; after the last one the failure goes to the result listener.
 */
public class PasswordRootCallback implements ResponseHandler {
    public final CameraPasswordSetup setup;
    public final HikCameraSetup.AddressCallback callback;
    public final InetAddress address;

    public PasswordRootCallback(CameraPasswordSetup setup, HikCameraSetup.AddressCallback callback, InetAddress address) {
        this.setup = setup;
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void onResponse(String response) {
        if (setup.isOkResponse(response)) {
            callback.onAddressConnected();
            return;
        }
        int index = setup.device.addresses.indexOf(address);
        if (index >= 0 && index < setup.device.addresses.size() - 1) {
            setup.applyAddress(callback, setup.device.addresses.get(index + 1));
        } else {
            setup.handleResponse(setup.resultListener, response);
        }
    }
}
