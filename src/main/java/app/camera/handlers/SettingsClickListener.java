package app.camera.handlers;

import app.account.AnalyticsLogger;
import app.util.AppUtils;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

/**
 * Opens the settings screen.
 */
public class SettingsClickListener implements View.OnClickListener {
	public final ActivityCamera camera;

	public SettingsClickListener(ActivityCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onClick(View v) 	{
		AnalyticsLogger.logButtonClick("camera_settings_b");
		AppUtils.dispatchLogEntry("settings_button", camera.getEventTracker(), false);
		// Restores full opacity, because ControlTouchListener dims this button to alpha 100 when
		// it is touched.
		camera.settingsButton.setImageAlpha(255);
		camera.startActivity(new Intent(camera, ActivitySettingsNew.class).putExtra("position", -1).putExtra("menuScreen", 0));
		// Must come right after startActivity so that the slide animation applies to this launch.
		camera.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
