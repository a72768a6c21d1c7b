/*
 * Switches the active camera under CameraService.LOCK. It follows the same pattern as the other
 * camera tasks: snapshot the stream state, stop streaming and the Wi-Fi sender, change the camera,
 * then resume what was running. The static CameraController.paused flag stays raised during the
 * switch so that other tasks' busy checks return early.
 */
package app.camera.tasks;

import android.hardware.Camera;

import app.camera.CameraController;

import java.io.IOException;

public class SwitchCameraTask implements Runnable {

    public final CameraService cameraService;
    public final int cameraId;

    public SwitchCameraTask(CameraService cameraService, int cameraId) {
        this.cameraService = cameraService;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        synchronized (CameraService.LOCK) {
            if (!cameraService.running) {
                return;
            }

            cameraService.log("Switching Camera");

            // Besides the busy checks, a request for the camera already in use is ignored. The
            // cameraId field is used only in this comparison; the id chosen below comes from the
            // toggle.
            if (CameraController.paused || CameraController.stopping || cameraService.sessionState.streamStats == null || cameraId == cameraService.sessionState.streamStats.camera.cameraId) {
                cameraService.log("Switching camera failed/ignored.");
                return;
            }

            // Cleared after the try block, including after an IOException.
            CameraController.paused = true;
            // Read before any stop call, because those calls change what these flags report.
            boolean isRestartNeeded = cameraService.sessionState.streamStats.camera.started;
            boolean previouslyStreamingViaWifi = cameraService.sessionState.streamStats.sender.isSending();
            boolean prevIsStreamingStatus = cameraService.streaming;
            if(cameraService.streaming) {
                cameraService.streaming = false;
            }

            if(previouslyStreamingViaWifi) {
                cameraService.stopVideoStream();
                cameraService.sessionState.streamStats.sender.stopSending();
            }
            if(isRestartNeeded){
                cameraService.stopStreaming(true);
            }

            if(cameraService.useRecorder && prevIsStreamingStatus){
                cameraService.releaseRecorder();
            }

            // Restores the flag cleared above, so streaming ends this task with the value it had
            // on entry.
            if(prevIsStreamingStatus) {
                cameraService.streaming = true;
            }


            try {
                CameraController camVideoStream = cameraService.sessionState.streamStats.camera;
                // With exactly one camera nothing is switched, but the restart branch below still
                // runs; a count of 0 takes the switch path.
                if (Camera.getNumberOfCameras() != 1) {
                    // toggles between camera 0 and camera 1
                    int nextCameraId = camVideoStream.cameraId != 0 ? 0 : 1;
                    // The controller's cameraId is updated first, so the guard above compares
                    // against the new camera on the next request.
                    camVideoStream.cameraId = nextCameraId;
                    camVideoStream.selectCameraFacing(nextCameraId);
                    camVideoStream.startPreviewSafely(0);
                }

                // Recorder mode restarts the whole session; otherwise Wi-Fi sending resumes only
                // if the camera was not started and the sender was active.
                if(prevIsStreamingStatus) {
                    if (cameraService.useRecorder) {
                        CameraService.restartSession(cameraService);

                    }else if (!isRestartNeeded && previouslyStreamingViaWifi) {
                        cameraService.sessionState.streamStats.sender.startSending();
                        cameraService.stopVideoStream();
                    }
                }
            }catch (IOException e){
                cameraService.log(e.toString());
            }
            CameraController.paused = false;


        }
    }
}
