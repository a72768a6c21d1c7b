/*
 * Matches each selected discovered camera against the account's devices by model, copying the
 * device id and, in some cases, the token, then reorders the discovered list and redraws it. All
 * of this holds the lock on the discovery screen's camera list, the same lock the group uploader
 * takes, so neither sees the list half-updated. After redrawing, it schedules a check five seconds
 * later that refreshes the device list once if the account session was flagged as expired.
 */
package app.ui;

import android.os.Handler;

import app.account.AccountManager;
import app.device.CameraDevice;
import app.flags.FlagUtils;
import app.util.AppUtils;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

import java.util.Collections;
import java.util.Comparator;

/**
 * Matches the selected cameras with the account's devices, sorts the camera list and
 * refreshes the list shown on screen.
 */
public class CameraListSorter implements Runnable {

    private final ActivityIPCameraDiscovery discovery;

    public CameraListSorter(ActivityIPCameraDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override public void run() {
        synchronized (discovery.cameras) {
            for (int j = 0; j < discovery.cameras.size(); j++) {
                CameraDevice camera = discovery.cameras.get(j);
                if (!camera.selected) {
                    continue;
                }
                // Every account device with the same model is visited until a break. A device
                // whose status matches neither flag clears awaitingToken and the scan goes on, so
                // a later device with the same model can still supply the id and token.
                for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
                    app.account.CameraDevice accountCamera =
                            AccountManager.instance.devices.get(i);

                    if (accountCamera.model.equals(camera.model)
                    ) {
                        camera.deviceId = accountCamera.deviceId;
                        if (FlagUtils.matches(4, accountCamera.statusCode)
                                ||
                                FlagUtils.matches(3, accountCamera.statusCode)
                                ) {
                            if (camera.awaitingToken) {
                                // A token is copied only when retryCount3 is 0 or 100, and
                                // retryCount3 is then pinned at 100. Any other count leaves the
                                // token as it was.
                                if (camera.retryCount3 != 0 && camera.retryCount3 != 100) {
                                    break;
                                }
                                camera.retryCount3 = 100;
                                camera.token = accountCamera.token;
                            }
                            break;
                        }
                        camera.awaitingToken = false;
                    }
                }
            }
            // The order is cameras awaiting a token first, then selected ones, then model2
            // ascending. For example, a selected camera that is not awaiting a token sorts after
            // an unselected one that is.
            Collections.sort(discovery.cameras, new Comparator() {
                @Override
                public int compare(Object o2, Object o3) {
                    CameraDevice camera1 = (CameraDevice) o2;
                    CameraDevice camera2 = (CameraDevice) o3;
                    if (camera1.awaitingToken && !camera2.awaitingToken)
                        return -1;
                    if (camera2.awaitingToken && !camera1.awaitingToken)
                        return 1;
                    if (camera1.selected && !camera2.selected)
                        return -1;
                    if (camera2.selected && !camera1.selected)
                        return 1;
                    return camera1.model2.compareTo(camera2.model2);
                }
            });

            AppUtils.refreshListAdapter(
                    discovery,
                    discovery.visibleCameras,
                    discovery.cameras,
                    discovery.deviceAdapter,
                    discovery.deviceList);

            // new Handler() binds to the calling thread's Looper, so this run must happen on a
            // thread that has one, such as the main thread.
            Handler handler1 = new Handler();
            handler1.postDelayed(serverSessionTask, 5 * 1000);
        }
    }

    private final Runnable serverSessionTask = new Runnable() {
        @Override public void run() {
            AccountManager accountManager = AccountManager.instance;
            // The flag is cleared before the refresh, so one expiry leads to one refresh.
            if (accountManager.sessionExpired) {
                accountManager.sessionExpired = false;
                ActivityIPCameraDiscovery.refreshDeviceListOnUi(discovery);
            }
        }
    };
}
