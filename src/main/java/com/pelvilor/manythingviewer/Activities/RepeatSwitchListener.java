package com.pelvilor.manythingviewer.Activities;

import android.widget.CompoundButton;

import com.pelvilor.manythingviewer.Classes.Analytics;
import com.pelvilor.manythingviewer.Classes.Camera;
import com.pelvilor.manythingviewer.cctv.R;

final class RepeatSwitchListener implements CompoundButton.OnCheckedChangeListener {
  private final ActivityCoverFlowStream stream;

  RepeatSwitchListener(ActivityCoverFlowStream activity) {
    stream = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    Analytics.logEvent("device_dtls_repeat_talk_b");

    // A locked camera ignores the change, and nothing is saved.
    if (!ActivityCoverFlowStream.getCamera().locked) {
      if (ActivityCoverFlowStream.getCamera().status == Camera.CameraStatus.OFFLINE) {
        stream.showAlert(stream.getResources().getString(R.string.camera_offline), stream.getResources().getString(R.string.camera_offline_ensure_power), 10);
        // Turns the switch back to its previous state, since the offline setting was not changed.
        stream.repeatSwitch.toggle();
      } else if (stream.deviceSettings != null) {
        stream.deviceSettings.edit().putBoolean("PlaySoundOnAlert", isChecked);
        stream.deviceSettings.edit().putString("LastSetBy", stream.deviceSettings.getUsername());
        // Commit runs before syncKeys so the two synced keys already hold the new values.
        // LastSetBy records the current username.
        stream.deviceSettings.edit().commit();
        stream.deviceSettings.syncKeys(new String[]{"PlaySoundOnAlert", "LastSetBy"});
      }
    }
  }
}
