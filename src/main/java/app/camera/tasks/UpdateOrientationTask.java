/*
 * Reapplies the display orientation to the static camera under CameraService.LOCK. When the
 * controller is neither paused nor stopping, it stops the preview, sets the orientation the
 * controller computes, and starts the preview again.
 */
package app.camera.tasks;

import app.camera.CameraController;

public class UpdateOrientationTask implements Runnable {

    public final CameraService cameraService;

    public UpdateOrientationTask(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void run() {
        synchronized (CameraService.LOCK) {
            if (!cameraService.running) {
                return;
            }

            cameraService.log("Updating orientation");

            // Unlike the other tasks, this one touches no streaming or sender state, only the
            // preview.
            if (CameraController.paused || CameraController.stopping || cameraService.sessionState.streamStats == null ) {
                cameraService.log("Camera is busy.");
                return;
            }

            CameraController camVideoStream = cameraService.sessionState.streamStats.camera;
            if (CameraController.camera != null) {
                CameraController.camera.stopPreview();
                // A failure while setting the orientation is only printed. The preview is started
                // again regardless, so it is not left stopped.
                try{
                    CameraController.camera.setDisplayOrientation(camVideoStream.getDisplayOrientation());
                }catch (Exception e){
                    e.printStackTrace();
                }
                CameraController.camera.startPreview();
            }

        }
    }
}
