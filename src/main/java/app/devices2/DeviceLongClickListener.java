/*
 * Toggles the device list's edit mode on a long press. It flips the activity's isLoading flag,
 * makes the adapter allow reordering to match, sets both drag managers to begin dragging on move,
 * and refreshes the list.
 */
package app.devices2;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList.DeviceDeleteHandler;

public class DeviceLongClickListener implements View.OnLongClickListener
{
    public final DeviceListAdapter owner;

    public DeviceLongClickListener(DeviceListAdapter owner, CameraDevice device)
    {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v)
    {
        DeviceListAdapter holder = this.owner;
        DeviceListAdapter.ItemListener listener = holder.listener;
        if (listener != null)
        {
            // The adapter's listener must be a DeviceDeleteHandler, and the list and grid views
            // must carry a RecyclerViewDragDropManager as their tag.
            DeviceDeleteHandler handler = (DeviceDeleteHandler)listener;

            // XOR with true flips the flag, so each long press switches edit mode on or off.
            handler.activity.isLoading = handler.activity.isLoading ^ true;

            if (!handler.activity.isLoading)
            {
                // Leaving edit mode sets isRefreshing, which DeviceOpenClickListener checks to
                // skip one open and then clears.
                handler.activity.isRefreshing = true;
            }

            if (handler.activity.isLoading)
            {
                AnalyticsLogger.logEvent("device_cells_edit_start", null);
            }

            // Reordering and drag-on-move follow the new edit state in both the list and the grid
            // view.
            handler.activity.deviceAdapter.reorderEnabled = handler.activity.isLoading;

            ((RecyclerViewDragDropManager) handler.activity.deviceListView.getTag()).setInitiateOnMove(handler.activity.isLoading);
            ((RecyclerViewDragDropManager) handler.activity.deviceGridView.getTag()).setInitiateOnMove(handler.activity.isLoading);

            handler.activity.refreshDeviceList();
        }

        // Returning false leaves the long press unconsumed.
        return false;
    }
}
