/*
 * Saves the repeat-talk switch as the PlaySoundOnAlert camera setting and sends it to the device.
 * The change is ignored when the current device is marked loaded. When the status code is 2, an
 * offline dialog is shown and the switch is turned back. Otherwise the new value and the device
 * name as LastSetBy are written, committed and sent.
 */
package app.ui;

import android.widget.CompoundButton;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import app.account.AnalyticsLogger;
import app.account.CameraSettingsManager;

public class RepeatTalkCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ActivityCoverFlowStream stream;
    public RepeatTalkCheckListener(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsLogger.logButtonClick("device_dtls_repeat_talk_b");
        if (!BaseActivity.currentDevice.loaded) {
            if (BaseActivity.currentDevice.statusCode != 2) {
                CameraSettingsManager settingsManager = this.stream.settingsManager;
                // With no settings manager the change is dropped, and the switch keeps its new
                // state.
                if (settingsManager != null) {
                    settingsManager.prefsEditor.putBoolean("PlaySoundOnAlert", isChecked);
                    this.stream.settingsManager.prefsEditor.putString("LastSetBy", this.stream.settingsManager.getDeviceName());
                    this.stream.settingsManager.prefsEditor.commit();
                    String[] keys = new String[2];
                    keys[0] = "PlaySoundOnAlert";
                    keys[1] = "LastSetBy";
                    // Only the two keys written above are sent, after the commit.
                    this.stream.settingsManager.sendSettings(keys);
                }
            } else {
                this.stream.showDialog(this.stream.getResources().getString(R.string.camera_offline), this.stream.getResources().getString(R.string.camera_offline_ensure_power), 10);
                // Reverts the switch; toggle() calls this listener again with the old value, which
                // reaches this same branch while the status is still 2.
                this.stream.repeatTalkSwitch.toggle();
            }
        }
    }
}
