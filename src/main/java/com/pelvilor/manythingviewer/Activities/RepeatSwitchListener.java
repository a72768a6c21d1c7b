/*
 * Saves the repeat-talk switch as the PlaySoundOnAlert device setting and sends it, together with
 * LastSetBy, through deviceSettings.
 */
package com.pelvilor.manythingviewer.Activities;

import android.widget.CompoundButton;

import app.account.AnalyticsLogger;
import app.ui.BaseCameraActivity;
import com.pelvilor.manythingviewer.cctv.R;

final class RepeatSwitchListener implements CompoundButton.OnCheckedChangeListener {
  private final ActivityCoverFlowStream stream;

  RepeatSwitchListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    AnalyticsLogger.logButtonClick("device_dtls_repeat_talk_b");

    // All work happens only while currentDevice.loaded is false. Otherwise the change is logged
    // and nothing else happens.
    if (!BaseCameraActivity.currentDevice.loaded) {
      if (BaseCameraActivity.currentDevice.statusCode == 2) {
        // With statusCode 2 the camera_offline dialog is shown and the change is rejected.
        stream.showDialog(stream.getResources().getString(R.string.camera_offline), stream.getResources().getString(R.string.camera_offline_ensure_power), 10);
        // toggle flips the switch back to the state it had before this change.
        stream.repeatSwitch.toggle();
      } else if (stream.deviceSettings != null) {
        stream.deviceSettings.prefsEditor.putBoolean("PlaySoundOnAlert", isChecked);
        stream.deviceSettings.prefsEditor.putString("LastSetBy", stream.deviceSettings.getDeviceName());
        // Commit runs before sendSettings so the two synced keys already hold the new values.
        // LastSetBy records the current username.
        stream.deviceSettings.prefsEditor.commit();
        stream.deviceSettings.sendSettings(new String[]{"PlaySoundOnAlert", "LastSetBy"});
      }
    }
  }
}
