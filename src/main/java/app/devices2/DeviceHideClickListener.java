/*
 * Handles a tap on a device's hide control, taking the device from the adapter's filtered list. A
 * remote device is hidden straight through the adapter's listener. A local device instead opens a
 * choice dialog on the device-list activity, backed by DeviceDeleteChoiceListener.
 */
package app.devices2;

import app.account.CameraDevice;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.DeviceDeleteChoiceListener;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList.DeviceDeleteHandler;
import com.pelvilor.manythingviewer.R;

public final class DeviceHideClickListener implements View.OnClickListener
{
    public DeviceHideClickListener(final DeviceListAdapter owner, final int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(final View view)
    {
        final DeviceListAdapter owner = this.owner;
        final int position = this.position;
        final DeviceListAdapter.ItemListener listener = owner.listener;

        // Without a listener on the adapter, the tap does nothing.
        if (listener != null)
        {
            // The position indexes the filtered list, so it must match the filtered row order.
            final CameraDevice device = owner.getFilteredDevices().get(position);
            if (!device.isLocalDevice())
            {
                listener.onHide(device);
            }
            else
            {
                // This cast requires that the adapter's listener is a DeviceDeleteHandler, which
                // exposes the activity used for the dialog.
                final ActivityDeviceList activity = ((DeviceDeleteHandler) listener).activity;
                final String allowExtend = AppUtils.getLocalizedString(activity.getBaseContext(), R.string.hide_or_delete_camera);
                activity.showDialogWithListener("", allowExtend, 29, new DeviceDeleteChoiceListener((DeviceDeleteHandler) listener, device));
            }
        }
    }

    public final DeviceListAdapter owner;
    public final int position;
}
