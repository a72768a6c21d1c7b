/*
 * Restores the device list screen: it shows the camera list and hides the no-devices layout, each
 * only if present. Orientation then follows the sensor again.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.pm.ActivityInfo;
import android.view.View;

public class ExitFullscreenRunnable implements Runnable {
    public final ActivityDeviceList.DeviceLoadTask holder;

    public ExitFullscreenRunnable(ActivityDeviceList.DeviceLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.activity.cameraListLayout != null)
            holder.activity.cameraListLayout.setVisibility(View.VISIBLE);
        if (holder.activity.noDevicesLayout != null)
            holder.activity.noDevicesLayout.setVisibility(View.GONE);
        // Undoes the NOSENSOR lock set by EnterFullscreenRunnable.
        holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
