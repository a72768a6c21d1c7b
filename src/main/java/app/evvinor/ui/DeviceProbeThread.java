/*
 * Runs off the UI thread to build a recorder device from the entered address, credentials and
 * port. It resolves the device's address and then starts a login probe that reports to
 * HikvisionLoginCallback. The port is parsed first, so a bad port ends the thread before any
 * network lookup.
 */
package app.evvinor.ui;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.pelvilor.manythingviewer.R;

import app.device.CameraDevice;
import app.device.control.RunnableTask;
import app.ui.BaseCameraActivity;

public class DeviceProbeThread extends Thread {
    public final AddViaIpFragment fragment;
    public final String ipAddress;
    public final String username;
    public final String password;
    public final String port;

    public DeviceProbeThread(AddViaIpFragment fragment, String ipAddress, String username, String password, String port) {
        super();
        this.fragment = fragment;
        this.ipAddress = ipAddress;
        this.username = username;
        this.password = password;
        this.port = port;
    }

    @Override
    public void run() {
        CameraDevice tempDevice = new CameraDevice();
        tempDevice.deviceKind = "XVR";
        tempDevice.manufacturer = "HIKVISION";

        // host and hostname both start as the typed text, and hostname is what gets resolved
        // below.
        tempDevice.hostname = tempDevice.host = ipAddress;
        tempDevice.username2 = username;
        tempDevice.password = password;
        // The port must be a decimal integer string. Any other value shows the complete-fields
        // message and gives the button back before probing.
        try {
            tempDevice.port = tempDevice.httpPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            fragment.showMessage(fragment.getStringSafe(R.string.please_complete_all_fields), 1);
            fragment.getCaActivity().runOnUiThread(new RunnableTask(fragment, 6));
            return;
        }
        try {
            // getByName can block on a DNS lookup, which is one reason this runs on its own
            // thread. If the name does not resolve, inetAddress is left unchanged and probing
            // still goes ahead.
            tempDevice.inetAddress = InetAddress.getByName(tempDevice.hostname);
        } catch (UnknownHostException e) {}

        // The cast requires the setup activity to be a BaseCameraActivity.
        tempDevice.probeDevice((BaseCameraActivity) fragment.getCaActivity(), new HikvisionLoginCallback(fragment, tempDevice));
    }

}
