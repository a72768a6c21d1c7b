/*
 * Opens the settings screen for a tapped device. Settings that are already loaded open at once.
 * Devices with certain status codes get an offline dialog. Any other device has its settings
 * fetched through CameraSettingsManager, which hands the result to SettingsRedirectListener.
 */
package app.devices2;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.PopupDialogFragment;
import app.account.CameraSettingsManager;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public class DeviceSettingsClickListener implements View.OnClickListener
{
    public final int position;
    public final DeviceListAdapter owner;

    public DeviceSettingsClickListener(DeviceListAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.logButtonClick("device_list_settings_b");
        CameraDevice device = owner.activity.getDeviceAt(position);

        // motionEnabled serves as an in-progress guard: while it is true, further taps are
        // ignored.
        if (!device.motionEnabled)
        {
            BaseCameraActivity.currentDevice = device;

            device.motionEnabled = true;
            // With settings already loaded, the screen opens at once and the guard is reset
            // straight after.
            if (device.loaded)
            {
                DeviceListAdapter.openSettings(owner);

                // Make sure we only open the screen once
                device.motionEnabled = false;
            }
            else if (device.statusCode == 2
                    || device.statusCode == 9
                    || device.statusCode == 1)
            {
                // Status codes 2, 9 and 1 lead to the offline dialog, and the guard is cleared so
                // the user can tap again.
                String title = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.device_offline);
                String message = AppUtils.getLocalizedString(owner.activity, R.string.camera_must_be_connected);

                device.motionEnabled = false;

                PopupDialogFragment.create(title, message, 4).show(owner.activity.getFragmentManager(), "dialog");
            }
            else
            {
                // Otherwise the settings are loaded, and the guard is not cleared in this branch.
                CameraSettingsManager manager = new CameraSettingsManager(device, owner.activity, new SettingsRedirectListener(owner, device));
                manager.loadSettings(true);
            }
        }
    }
}
