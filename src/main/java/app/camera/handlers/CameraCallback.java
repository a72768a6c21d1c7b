package app.camera.handlers;

import app.camera.tasks.CameraService;
import app.motion.tasks.MotionController;
import app.motion.tasks.SessionStopTask;

import android.os.Handler;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Finishes a capture and releases captureInProgress, or posts a session stop to the motion
 * controller's handler.
 */
public class CameraCallback implements CameraService.CaptureCallback {
	public final ActivityCamera camera;

	public CameraCallback(ActivityCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onComplete() {
		camera.applyMotionSettings();
		camera.lastCaptureTime =  System.currentTimeMillis();
		// Cleared last, after the motion settings and the timestamp.
		camera.captureInProgress = false;
	}

	@Override
	public void onStop() {
		// If the controller or its handler is null, the stop request is dropped.
		MotionController controller = camera.motionController;
		if (controller != null) {
			SessionStopTask task = new SessionStopTask(controller);
			Handler handler = controller.handler;
			if (handler != null) {
				handler.post(task);
			}
		}
	}
}
