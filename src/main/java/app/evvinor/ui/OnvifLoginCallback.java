/*
 * Acts on the result of the login probe started by OnvifProbeThread. A rejected login shows the
 * credentials message, sends a setup event, posts a UI task and clears the password. An accepted
 * login copies the device info and hands the device to a DeviceSyncManager, which reports back
 * through the fragment's deviceListener.
 */
package app.evvinor.ui;

import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

import app.account.AnalyticsLogger;
import app.login.LoginCallback;
import app.device.CameraDevice;
import app.device.DeviceSyncManager;
import media.DispatchRunnable;

public class OnvifLoginCallback implements LoginCallback {
    public final AddOnvifViaIpFragment fragment;
    public final CameraDevice device;

    public OnvifLoginCallback(AddOnvifViaIpFragment fragment, CameraDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onLoginResult(boolean b, boolean valid, boolean invalidCredentials, JSONObject dvrInfo) {
        // invalidCredentials is not checked here, so every rejected login shows the same
        // credentials message.
        if (!valid) { // no match on given creds
            AnalyticsLogger.logPopup("add_ca_add_ip_invalid_creds_p");
            fragment.showTitledMessage(fragment.getString(R.string.credentials_not_accepted), fragment.getString(R.string.please_check_username_password), 1);
            fragment.getCaActivity().sendSetupEvent("add_ip_invalid_credentials", device, null);
            fragment.getCaActivity().runOnUiThread(new DispatchRunnable(fragment, 6));
            device.password = null;
        } else { // we got a match on creds, cool.
            device.applyDeviceInfo(dvrInfo);

            fragment.getCaActivity().sendSetupEvent("add_ip_connected", device, null);

            // fetchMode 2 is set before addDevice. The manager's events arrive on
            // fragment.deviceListener, whose onDeviceRemoved passes the device to the host.
            DeviceSyncManager deviceSyncManager = new DeviceSyncManager(fragment.deviceListener);
            deviceSyncManager.fetchMode = 2;
            deviceSyncManager.addDevice(device);
        }
    }

    @Override
    public void onLoginCancelled() { }
}
