package app.ui;

import app.account.AccountManager;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraChangePassword;

/**
 * Refreshes the account's devices and camera status, then starts the activity's
 * camera scanner, whose cameras are matched with them.
 */
public class PasswordChangeTask implements Runnable {

    public final ActivityIPCameraChangePassword activity;

    public PasswordChangeTask(ActivityIPCameraChangePassword pActivity) {
        activity = pActivity;
    }

    @Override
    public void run() {
        AccountManager accountManager = AccountManager.instance;
        // Visible devices are refreshed first so the status fetch covers the updated list.
        accountManager.refreshVisibleDevices();
        accountManager.refreshDeviceInfo();
        accountManager.fetchCameraStatus(accountManager.visibleDevices);
        // The scanner is started only after the refresh calls return.
        activity.cameraScanner.start();
    }
}
