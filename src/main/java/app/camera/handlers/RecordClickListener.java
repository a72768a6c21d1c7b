package app.camera.handlers;

import app.account.AnalyticsLogger;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Handles user clicks on the red 'record' button in the main camera activity.
 */
public class RecordClickListener implements View.OnClickListener {

	public final ActivityCamera camera;

	public RecordClickListener(ActivityCamera camera) {
		this.camera = camera;
	}

	/**
	 * Logs the click and starts or stops streaming depending on the current state.
	 */
	@Override
	public void onClick(View v) 	{
		AnalyticsLogger.logButtonClick("camera_red_b");
		AppUtils.dispatchLogEntry("red_button", camera.getEventTracker(), false);

		// Read once so both branches test the same value. State 0 starts streaming and state 1
		// stops it.
		boolean streaming = ActivityCamera.recordingActive;
		if (!streaming) {
			camera.setRecordingState(0);
		}
		else if (streaming) {
			camera.setRecordingState(1);
		}

	}
}
