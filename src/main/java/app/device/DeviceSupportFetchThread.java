/*
 * Runs one pass of the device support lookup for a DeviceSyncManager on its own thread, in the way
 * set by the manager's fetchMode, and only while the manager is not paused. Each mode marks the
 * devices it handles as online, which is how refreshDevices tells handled devices from pending
 * ones. When the pass ends it clears manager.running and calls refreshDevices. That call starts
 * another pass while offline devices remain or else reports the list, so repeated passes work
 * through the whole list.
 */
package app.device;

import app.account.AccountManager;
import app.account.ApiClient;
import app.playback.callbacks.MultiTask;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceSupportFetchThread extends Thread {

    public final DeviceSyncManager manager;

    public DeviceSupportFetchThread(DeviceSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // A short wait before the pass; paused may be set in the meantime and is checked after
            // it.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // woken early; carry on
        }
        if (!manager.paused) {
            if(manager.fetchMode == DeviceSyncManager.FETCH_MODE_BATCH){
                // request support status from the cloud in batches of 5
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                // Counts the devices added to this request and numbers their deviceData entries.
                // The loop stops once 5 are added, so 12 offline devices take three passes of 5, 5
                // and 2.
                int unknownDeviceCount = 0;
                for (int i = 0; i < manager.devices.size(); i++) {
                    CameraDevice device = manager.devices.get(i);
                    if (!device.online) {
                        nameValuePairs.add(new BasicNameValuePair("deviceData[" + unknownDeviceCount + "][name]", device.name));
                        nameValuePairs.add(new BasicNameValuePair("deviceData[" + unknownDeviceCount + "][hostname]", device.hostname));
                        unknownDeviceCount++;
                        // Marked online before any reply arrives, so a failed request does not
                        // make the next pass ask for the same device again.
                        device.online = true;
                    }
                    if (unknownDeviceCount == 5) {
                        break;
                    }
                }

                AccountManager am = AccountManager.instance;
                String url = am.authenticatorUrl + "/deviceSupport";
                String uid = AppUtils.getPhoneUid();
                String token = am.authToken;


                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                nameValuePairs.add(new BasicNameValuePair("token", token));
                ApiClient.Response response = ApiClient.executeRequest(url, nameValuePairs, "GET", null, null);
                // The body is applied only when AppUtils.isHttpSuccess accepts the status.
                // Otherwise the devices stay marked online with no new data.
                if (AppUtils.isHttpSuccess(response.statusCode)) {
                    String status = response.body;
                    DeviceSyncManager.applyDeviceResponse(manager.devices, status, manager.callback);
                }
            } else if(manager.fetchMode == DeviceSyncManager.FETCH_MODE_SEQUENTIAL) {
                Semaphore mutex = new Semaphore(0);
                // upload the devices, then wait until the task releases the semaphore
                for (int i = 0; i < manager.devices.size(); i++) {
                    CameraDevice device = manager.devices.get(i);
                    if (!device.online) {
                        device.online = true;
                        if (device.deviceKind == null || "IPCamera".equals(device.deviceKind)) {
                            device.deviceKind = "IPC";
                        }
                    }
                }
                CameraDevice.uploadDevices(manager.devices, new MultiTask(manager, mutex, 5));
                try {
                    // The semaphore starts with no permits, so this blocks until one is released.
                    // Until then running stays true and refreshDevices starts no other pass.
                    mutex.acquire();
                } catch (InterruptedException ex) {
                    // interrupted while waiting; carry on
                }
            } else if(manager.fetchMode == DeviceSyncManager.FETCH_MODE_ONCE_OFF){
                for (int i = 0; i < manager.devices.size(); i++) {
                    CameraDevice device = manager.devices.get(i);
                    if (!device.online) {
                        device.online = true;
                    }

                    // Every device in the list is passed to onDeviceRemoved, whether it was
                    // already online or not.
                    manager.callback.onDeviceRemoved(manager.devices.get(i));
                }
            }
        }

        manager.running = false;
        manager.refreshDevices();
    }
}
