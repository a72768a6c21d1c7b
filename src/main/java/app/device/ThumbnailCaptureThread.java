/*
 * Asks a cloud camera to capture a new thumbnail with the /capturethumb request on a background
 * thread. It then refreshes the status of the account's visible devices.
 */
package app.device;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.util.AppUtils;

public class ThumbnailCaptureThread extends Thread {
    public final CameraDevice device;

    public ThumbnailCaptureThread(ThirdPartyDeviceAdapter adapter, CameraDevice device){
        this.device = device;
    }

    @Override
    public void run() {
        String urlSuffix;
        urlSuffix = "/capturethumb";
        AppUtils.sendCameraRequest(device,urlSuffix);

        AccountManager.instance.fetchCameraStatus(AccountManager.instance.visibleDevices);
    }
}
