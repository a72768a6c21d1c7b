/*
 * Captures a still photo under CameraService.LOCK. It stops the live stream and the Wi-Fi sender,
 * restarts the preview via startPreviewSafely(1), and hands a PhotoSaver built from the controller
 * to the static camera's takePicture. It then resumes the previous streaming setup. Unlike the
 * focus and switch tasks, it does not set CameraController.paused.
 */
package app.camera.tasks;

import app.camera.CameraController;
import app.camera.PhotoSaver;

import java.io.IOException;

public class TakePictureTask implements Runnable {

    public final CameraService cameraService;

    public TakePictureTask(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void run() {
        synchronized (CameraService.LOCK) {
            if (!cameraService.running) {
                return;
            }

            cameraService.log("Switching Camera");

            // Busy checks end the task before any stream state is touched.
            if (CameraController.paused || CameraController.stopping || cameraService.sessionState.streamStats == null) {
                cameraService.log("Camera is busy. Can't take high res image.");
                return;
            }

            // Snapshot taken before the stop calls below change the camera, sender and streaming
            // state.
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

            if(prevIsStreamingStatus) {
                cameraService.streaming = true;
            }


            try {
                CameraController camVideoStream = cameraService.sessionState.streamStats.camera;
                // Uses argument 1, where the focus and switch tasks pass 0.
                camVideoStream.startPreviewSafely(1);
                PhotoSaver callback = new PhotoSaver(camVideoStream);
                // takePicture returns before the image arrives. PhotoSaver receives the JPEG later
                // through the third callback slot, so the session restart below may start while
                // the picture is still being delivered.
                CameraController.camera.takePicture(null, null, callback);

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


        }
    }
}
