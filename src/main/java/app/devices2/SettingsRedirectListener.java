/*
 * A settings callback for one device: a failed result opens the settings screen through
 * DeviceListAdapter, and every result clears the device's motionEnabled flag.
 */
package app.devices2;

import app.account.CameraDevice;
import app.account.CameraSettingsManager;

public class SettingsRedirectListener implements CameraSettingsManager.SettingsListener {

    public final DeviceListAdapter adapter;
    public final CameraDevice device;

    public SettingsRedirectListener(DeviceListAdapter adapter, CameraDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public void onSettingsReady() {
    }

    @Override
    public void onSettingsResult(boolean success) {
        if (!success) {
            DeviceListAdapter.openSettings(adapter);
        }
        device.motionEnabled = false;
    }
}
