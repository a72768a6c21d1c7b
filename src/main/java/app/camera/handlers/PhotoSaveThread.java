package app.camera.handlers;

import app.account.ApiClient;
import app.camera.tasks.ApplyParametersTask;
import app.camera.tasks.CameraService;
import app.motion.tasks.MotionController;
import app.motion.tasks.SessionStopTask;

import android.os.Handler;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;

/**
 * Downloads a snapshot into the file, then posts an ApplyParametersTask to the camera service. It
 * clears captureInProgress itself only when no task was posted.
 */
public class PhotoSaveThread extends Thread {
	public final ActivityCamera camera;
	public final File file;

	public PhotoSaveThread(ActivityCamera camera, File file) {
		this.camera = camera;
		this.file = file;
	}

	@Override
	public void run() {
		boolean taskPosted = false;

		// The download returning null, a missing service or disabled capture each leave taskPosted
		// false.
		if (ApiClient.downloadFile(camera.assetBaseUrl + camera.assetPathSuffix, file.getPath()) != null
				&& camera.cameraService != null && !ActivityCamera.alertActive) {
			CameraService service = camera.cameraService;
			String path = file.getPath();
			CameraService.CaptureCallback callback = new CameraService.CaptureCallback() {

				@Override
				public void onComplete() {
					// Mirrors CameraCallback.onComplete: finish first, record the time, then
					// release the in-progress flag last.
					camera.applyMotionSettings();
					camera.lastCaptureTime = System.currentTimeMillis();
					camera.captureInProgress = false;
				}

				@Override
				public void onStop() {
					MotionController controller = camera.motionController;
					if (controller != null) {
						SessionStopTask task = new SessionStopTask(controller);
						Handler handler = controller.handler;
						if (handler != null) {
							handler.post(task);
						}
					}
				}
			};
			ApplyParametersTask task = new ApplyParametersTask(service, callback, path);
			Handler handler = service.handler;
			if (handler != null) {
				handler.post(task);
			}
			taskPosted = true;
		}

		// Nothing will finish the capture later, so release it now
		if (!taskPosted) {
			camera.captureInProgress = false;
		}
	}

}
