/*
 * Handles the settings button on the stream screen. A loaded device opens the settings activity at
 * once. Otherwise, for a device whose status code is not 1, 2 or 9, it loads settings through
 * CameraSettingsManager. It opens the settings activity itself only when the manager reports that
 * it did not. Status codes 1, 2 and 9 lead to the device-offline dialog. motionEnabled serves as a
 * busy flag while a load is pending.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.CameraSettingsManager.SettingsListener;
import app.account.CameraSettingsManager;
import app.util.AppUtils;

public class SettingsClickListener implements View.OnClickListener {
    public final ActivityCoverFlowStream activity;

    public SettingsClickListener(ActivityCoverFlowStream activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logButtonClick("device_dtls_settings_b");
        // A loaded device skips the settings load and opens the settings screen directly.
        if (activity.currentDevice.loaded) {

            activity.isSettingsReturn = true;
            activity.startActivity(new Intent(activity, ActivitySettingsNew.class).putExtra("menuScreen", 0));

        } else {

            // While a load is pending the flag is already set, so further taps do nothing.
            if (!activity.currentDevice.motionEnabled) {
                if (activity.currentDevice.statusCode != 2 && activity.currentDevice.statusCode != 9 && activity.currentDevice.statusCode != 1) {
                    activity.currentDevice.motionEnabled = true; //to prevent from clicking this twice
                    CameraDevice camera = activity.currentDevice;
                    ActivityCoverFlowStream act = activity;

                    CameraSettingsManager manager = new CameraSettingsManager(camera, act, new SettingsListener() {

                        @Override
                        public void onSettingsReady() {
                            //do nothing
                        }

                        @Override
                        public void onSettingsResult(boolean settingsOpened) {
                            // Opens the settings screen only when the manager reports it did not
                            // open one itself, so the screen is not started twice.
                            if (!settingsOpened) {
                                activity.isSettingsReturn = true;
                                activity.startActivity(new Intent(activity, ActivitySettingsNew.class).putExtra("menuScreen", 0));
                            }
                            // Cleared in every result, so the button works again after the load
                            // finishes.
                            activity.currentDevice.motionEnabled = false;
                        }
                    });
                    manager.loadSettings(true);

                } else {
                    // Cleared so a later tap can retry once the status changes.
                    activity.currentDevice.motionEnabled = false;
                    activity.showDialog(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.device_offline), AppUtils.getLocalizedString(activity, R.string.camera_must_be_connected), 4);
                }
            }
        }
    }
}
