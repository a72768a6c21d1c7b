/*
 * Background thread that asks each visible device whose statusCode is not 2 to capture a
 * thumbnail, sending "/capturethumb" one device at a time in list order.
 */
package com.pelvilor.manythingviewer.Activities;

import app.util.AppUtils;

public class ThumbnailCacheThread extends Thread {

    public final ActivityDeviceList.DeviceLoadTask holder;

    public ThumbnailCacheThread(ActivityDeviceList.DeviceLoadTask holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        // size() is read on every pass, so changes to visibleDevices during the loop change how
        // many devices are visited.
        for (int cdpc = 0; cdpc < holder.activity.visibleDevices.size(); cdpc++) {

            // offline devices (status 2) are skipped
            if (holder.activity.visibleDevices.get(cdpc).statusCode != 2) {
                AppUtils.sendCameraRequest(holder.activity.visibleDevices.get(cdpc), "/capturethumb");
            }
        }

    }

}
