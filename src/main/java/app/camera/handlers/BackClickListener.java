package app.camera.handlers;

import app.account.AnalyticsLogger;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Logs the click and navigates back.
 */
public class BackClickListener implements View.OnClickListener {
	public final ActivityCamera camera;

	public BackClickListener(ActivityCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onClick(View v) {
		AnalyticsLogger.logButtonClick("camera_back_b");
		AppUtils.dispatchLogEntry("menu_button", camera.getEventTracker(), false);

		// Both log entries are written before navigation begins to finish the activity.
		camera.onBackPressed();

	}

}
