/*
 * Switches the device list screen to its no-devices state. It hides the camera list, shows the
 * no-devices layout with its text in bold, and fixes the orientation so it ignores the sensor.
 * ExitFullscreenRunnable reverses this.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.View;

import app.util.AppUtils;

public class EnterFullscreenRunnable implements Runnable {
    public final ActivityDeviceList.DeviceLoadTask holder;

    public EnterFullscreenRunnable(ActivityDeviceList.DeviceLoadTask holder) {
        this.holder = holder;
    }


    @Override
    public void run() {
        if (holder.activity.cameraListLayout != null)
            holder.activity.cameraListLayout.setVisibility(View.GONE);
        if (holder.activity.noDevicesLayout != null) {
            holder.activity.noDevicesLayout.setVisibility(View.VISIBLE);
            // noCamerasText is only touched when noDevicesLayout exists, and is itself not
            // null-checked.
            holder.activity.noCamerasText.setTypeface(AppUtils.getTypefaceForStyle(Typeface.BOLD));
        }
        // NOSENSOR stops rotation while the empty state is shown.
        holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
}
