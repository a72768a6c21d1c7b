/*
 * Opens the stream screen for a fixed device when its row is tapped. It sets the static current
 * device and starts ActivityCoverFlowStream, but only while the device-list activity is neither in
 * edit mode nor flagged as refreshing.
 */
package app.devices2;

import app.account.CameraDevice;
import app.ui.BaseCameraActivity;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;
import com.pelvilor.manythingviewer.Activities.ActivityDeviceList.DeviceDeleteHandler;

public class DeviceOpenClickListener implements View.OnClickListener
{
    public final DeviceListAdapter owner;
    /**
     * Unlike the position-based listeners, this holds the device itself.
     */
    public final CameraDevice device;

    public DeviceOpenClickListener(DeviceListAdapter owner, CameraDevice device)
    {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(View v)
    {

        DeviceListAdapter holder = this.owner;
        CameraDevice device = this.device;
        DeviceListAdapter.ItemListener listener = holder.listener;
        if (listener != null)
        {
            DeviceDeleteHandler handler = (DeviceDeleteHandler) listener;
            ActivityDeviceList activity = handler.activity;
            String TAG = activity.logTag;

            // Both flags must be clear. During edit mode, or right after leaving it, a tap does
            // not open the device.
            if (!handler.activity.isLoading && !handler.activity.isRefreshing)
            {
                // ActivityCoverFlowStream reads the chosen device from this static field, so it is
                // set before the activity starts.
                BaseCameraActivity.currentDevice = device;

                handler.activity.startActivity(new Intent(handler.activity, ActivityCoverFlowStream.class));
            }

            // The refreshing flag absorbs exactly one tap and is then cleared, so the next tap
            // opens the device.
            if (handler.activity.isRefreshing)
            {
                handler.activity.isRefreshing = false;
            }
        }
    }
}
