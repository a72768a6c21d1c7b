/*
 * Handles a tap on a device's cloud-recording control. It refuses demo accounts, looks up the
 * device by position, and splits its id at the first dot into a base id and a channel id. It then
 * asks DeviceListAdapter.startCloudToggle to turn recording on directly, or to turn it off only
 * after the user confirms a dialog.
 */
package app.devices2;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.PopupDialogFragment;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingviewer.R;

public class CloudRecordingClickListener implements View.OnClickListener
{
    /**
     * Index passed to owner.activity.getDeviceAt on each click, so the device is resolved at tap
     * time rather than at construction.
     */
    public final int position;
    public final DeviceListAdapter owner;

    public CloudRecordingClickListener(DeviceListAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        AccountInfo account = (AccountInfo) ServiceLocator.getAccount();
        // Accounts that are not full get the demo-account dialog, and nothing else happens.
        if (!account.isFullAccount())
        {
            AppUtils.showDemoAccountDialog(owner.activity);
            return;
        }

        AnalyticsLogger.logButtonClick ("device_list_cloud_b");
        final CameraDevice device = owner.activity.getDeviceAt(position);

        String deviceFullId = device.deviceId;
        // The deviceId must contain a dot: "abc.2" splits into base "abc" and channel "2", and a
        // later dot stays in the channel part.
        final String baseId = deviceFullId.substring(0, deviceFullId.indexOf("."));
        final String channelId = deviceFullId.substring(deviceFullId.indexOf(".") + 1, deviceFullId.length());

        // When the device's audioEnabled flag is set, recording is switched off, and only after
        // confirmation; otherwise it is switched on with no prompt.
        if (device.audioEnabled)
        {
            final String title = AppUtils.getLocalizedString(this.owner.activity, R.string.disable_cloud_recording);
            final String message = AppUtils.getLocalizedString(owner.activity, R.string.will_stop_events_recorded);

            owner.activity.showDialogWithListener(title, message, 24, new PopupDialogFragment.DialogCallback()
            {
                @Override
                public void onShown()
                {

                }

                @Override
                public void onResult(int which)
                {
                    // Only the dialog result 0 proceeds; any other result leaves the device
                    // unchanged.
                    if (which == 0)
                    {
                        DeviceListAdapter.startCloudToggle(owner, v, device, baseId, channelId, false);
                    }
                }
            });
        }
        else
        {
            DeviceListAdapter.startCloudToggle(owner, v, device, baseId, channelId, true);
        }
    }
}
