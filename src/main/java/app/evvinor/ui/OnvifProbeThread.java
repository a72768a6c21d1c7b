/*
 * Runs off the UI thread to find a device at the entered address and start its login probe, which
 * reports to OnvifLoginCallback. The typed address is placed directly into an http device-service
 * URL, so any port in it must already be in URL form. If the builder returns no device, the thread
 * sends a no-channels event, shows a message and posts a UI task.
 */
package app.evvinor.ui;

import com.pelvilor.manythingviewer.R;

import app.account.AnalyticsLogger;
import app.device.control.RunnableTask;
import app.onvif.OnvifDevice;
import app.onvif.OnvifDeviceBuilder;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

public class OnvifProbeThread extends Thread {
    public final AddOnvifViaIpFragment fragment;
    public final String ipAddress;
    public final String username;
    public final String password;

    public OnvifProbeThread(AddOnvifViaIpFragment fragment, String ipAddress, String username, String password) {
        super();
        this.fragment = fragment;
        this.ipAddress = ipAddress;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        String url = String.format("http://%s/onvif/device_service", ipAddress);
        // A null result takes the else branch below and shows the no-channels message.
        OnvifDevice device = OnvifDeviceBuilder.buildFromAddresses(new String[]{url});

        if (device != null) {
            device.deviceKind = "XVR";
            device.username2 = username;
            device.password = password;
            // askForLogin starts false here. AddOnvifViaIpFragment's deviceListener sets it back
            // to true before handing the device to the host.
            device.askForLogin = false;

            // host is set only when the typed text passes isValidHost; otherwise it keeps whatever
            // the builder gave it.
            if (AppUtils.isValidHost(ipAddress)) device.host = ipAddress;

            device.probeDevice((BaseCameraActivity) fragment.getCaActivity(), new OnvifLoginCallback(fragment, device));
        } else {
            AnalyticsLogger.logPopup("add_ca_add_ip_no_channels_p");
            // device is null in this branch, so the event is sent without a device.
            fragment.getCaActivity().sendSetupEvent("add_ip_no_channels_found", device, null);
            fragment.showMessage(fragment.getString(R.string.no_channels_found), 1);

            // This RunnableTask receives the thread itself, not the fragment, along with code 5.
            fragment.getCaActivity().runOnUiThread(new RunnableTask(this, 5));
        }
    }
}
