package app.camera.handlers;

import app.account.PopupDialogFragment;
import app.camera.CameraController;

import com.pelvilor.autostart.BroadcastReceiver;
import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Closes the application when the user confirms the dialog.
 */
public class AppCloseListener implements PopupDialogFragment.DialogCallback {
	public final ActivityCamera camera;

	public AppCloseListener(ActivityCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onResult(int position) {
		switch (position) {
			default:
				break;
			// Only position 1 acts. Autostart is turned off before recording state 1 is requested,
			// the same state RecordClickListener requests while streaming.
			case 1:
				BroadcastReceiver.setAutoStart(false);
				camera.setRecordingState(1);

				CameraController.saveCrashReport("Application closed by user interaction.");
				break;
		}
	}

	@Override
	public void onShown() {

	}
}
