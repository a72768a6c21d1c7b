/*
 * Turns cloud recording on or off for one camera on its own thread, then shows the outcome in the
 * device list. start() runs the request off the UI thread, and the text of the returned message
 * decides the branch. A success message sets the device's audioEnabled flag, which
 * DeviceListAdapter also reads to pick the cloud icon. A limit message explains the plan's cap.
 * The row's icon is always redrawn on the UI thread at the end, from whatever value the flag holds
 * then.
 */
package app.devices2;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.util.AppUtils;

import android.view.View;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.R;

public class CloudToggleTask extends Thread {

    /**
     * Supplies the activity used for dialogs, localized strings and drawables.
     */
    public final DeviceListAdapter adapter;
    public final String deviceId;
    public final String serverUrl;
    public final boolean enable;
    public final CameraDevice device;
    /**
     * The row's cloud icon; it is cast to ImageView when redrawn, so it must be one.
     */
    public final View icon;

    public CloudToggleTask(DeviceListAdapter adapter, String deviceId, String serverUrl, boolean enable, CameraDevice device, View icon) {
        this.adapter = adapter;
        this.deviceId = deviceId;
        this.serverUrl = serverUrl;
        this.enable = enable;
        this.device = device;
        this.icon = icon;
    }

    @Override
    public void run() {
        // This thread waits here until the request returns; each match below ignores case.
        String resultMessage = AppUtils.setCloudRecording(deviceId, serverUrl, enable);
        if (resultMessage.toLowerCase().contains("success")) {
            // A success message naming neither state changes nothing and shows no dialog; one
            // containing both counts as disabled because that word is tested first.
            if (resultMessage.toLowerCase().contains("disabled")) {
                AnalyticsLogger.logPopup("device_list_cloud_disabled_p");
                device.audioEnabled = false;
                adapter.activity.showDialog(null, AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_recording_successfully_disabled), 10);
            } else if (resultMessage.toLowerCase().contains("enabled")) {
                AnalyticsLogger.logPopup("device_list_cloud_enabled_p");
                device.audioEnabled = true;
                adapter.activity.showDialog(null, AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_recording_successfully_enabled), 10);
            }
        } else if (resultMessage.toLowerCase().contains("limit reached")) {
            AccountManager manager = AccountManager.instance;
            int resolvedLimit = manager.subscription.maxDevices;
            // The text depends on the plan's device cap: 0 fills %s with 0 and adds the
            // contact-installer line, 1 uses the singular text, and any other cap, e.g. 3, fills
            // %s with 3.
            if (resolvedLimit == 0) {
                adapter.activity.showDialog(AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_cameras).replace("%s", Integer.toString(manager.subscription.maxDevices)) + " " + AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.contact_installer_cloud_recording), 10);
            } else if (resolvedLimit == 1) {
                adapter.activity.showDialog(AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_camera) + " " + AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.to_enable_cloud_recording), 10);
            } else {
                adapter.activity.showDialog(AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_cameras).replace("%s", Integer.toString(manager.subscription.maxDevices)) + " " + AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.to_enable_cloud_recording), 10);
            }
        }
        // Runs after every message, including unmatched ones, so an unchanged flag just redraws
        // the same icon.
        adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device.audioEnabled) {
                    ((ImageView) icon).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
                } else {
                    ((ImageView) icon).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_grey));
                }
            }
        });
    }
}
