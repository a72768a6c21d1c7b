/*
 * Refreshes the stream screen for BaseCameraActivity.currentDevice: device state, controls and
 * stream info in that order. It then notifies the listener, updates the battery icons, hides the
 * loading overlay and syncs the sound switch. Any exception ends the run, so the steps after the
 * failing one are skipped.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.CameraDevice;
import app.ui.BaseCameraActivity;
import app.ui.RepeatTalkCheckListener;
import app.util.AppUtils;

import android.view.View;

/**
 * Refresh UI elements of the stream screen
 */
public class StreamSetupRunnable implements Runnable {

    public final ActivityCoverFlowStream stream;

    public StreamSetupRunnable(ActivityCoverFlowStream stream) {

        this.stream = stream;
    }

    @Override
    public void run() {

        try {
            CameraDevice currentDevice = BaseCameraActivity.currentDevice;
            stream.refreshDeviceState();

            stream.refreshControls();

            stream.refreshStreamInfo();

            if (stream.listener != null)
                stream.listener.onDeviceLoaded(currentDevice);

            AppUtils.updateBatteryIcons(stream, stream.batteryIcon, stream.chargingIcon, false, stream.batteryText, -1, currentDevice.batteryLevel, currentDevice.mainsPowered, currentDevice.stalePower);

            stream.loadingOverlay.setVisibility(View.GONE);

            if (stream.soundSwitch != null && stream.settings != null) {
                // The listener is removed before setChecked so that loading the saved
                // PlaySoundOnAlert value (false when absent) does not fire it. A new
                // RepeatTalkCheckListener is then attached.
                stream.soundSwitch.setOnCheckedChangeListener(null);
                stream.soundSwitch.setChecked(stream.settings.prefs.getBoolean("PlaySoundOnAlert", false));
                stream.soundSwitch.setOnCheckedChangeListener(new RepeatTalkCheckListener(stream));
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

}
