/*
 * Handles the first removal popup for a device. A result of 0 opens a second are-you-sure dialog
 * handled by DeviceDeleteConfirmListener with the same handler and device. A result of 1 hides the
 * device through the handler. Other values do neither, and the device list is refreshed after
 * every result.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.CameraDevice;
import app.account.PopupDialogFragment;

import com.pelvilor.manythingviewer.R;

public class DeviceDeleteChoiceListener implements PopupDialogFragment.DialogCallback {
    public final ActivityDeviceList.DeviceDeleteHandler deviceList;
    public final CameraDevice device;

    public DeviceDeleteChoiceListener(ActivityDeviceList.DeviceDeleteHandler deviceList, CameraDevice device) {
        this.deviceList = deviceList;
        this.device = device;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onResult(int result) {
        switch (result) {
            case 0: {

                // The same handler and device are passed on, so the confirm step acts on this
                // exact device.
                deviceList.activity.showDialogWithListener(deviceList.activity.getString(R.string.are_you_sure),
                        deviceList.activity.getString(R.string.camera_will_be_deleted), 24, new DeviceDeleteConfirmListener(deviceList, device));
                break;
            }
            case 1:
                deviceList.onHide(device);
                break;
        }
        // Runs even for results the switch ignores, and in case 0 it runs before the confirmation
        // is answered.
        deviceList.activity.refreshDeviceList();
    }
}
