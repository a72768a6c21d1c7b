/*
 * Runs a sequence under the shared camera lock that halts any live stream, passes a parameter
 * string to the camera's checkVideoPlayable, then resumes what was running before. The pre-change
 * state is captured first: whether the camera was started, whether the Wi-Fi sender was active,
 * and the streaming flag. That state drives both the teardown and the restart, so the restart
 * branch mirrors what was stopped. An optional callback is told onStop before the change and
 * onComplete after it.
 */
package app.camera.tasks;

import app.camera.CameraController;

import java.io.IOException;

public class ApplyParametersTask implements Runnable {

    public final CameraService cameraService;
    public final CameraService.CaptureCallback captureCallback;
    public final String parameters;

    public ApplyParametersTask(CameraService cameraService, CameraService.CaptureCallback captureCallback, String parameters) {
        this.cameraService = cameraService;
        this.captureCallback = captureCallback;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        // Holding CameraService.LOCK serialises this task with the other camera tasks that lock
        // the same object, so their teardown and restart steps cannot interleave.
        synchronized (CameraService.LOCK) {
            if (!cameraService.running) {
                return;
            }

            cameraService.log("Switching Camera");

            // A paused or stopping controller, or a missing streamStats, ends the task before
            // anything is torn down; these returns also skip both callback calls.
            if (CameraController.paused || CameraController.stopping || cameraService.sessionState.streamStats == null ) {
                cameraService.log("Camera is busy. Can't take high res image.");
                return;
            }

            // All three flags are read before any stop call, because the stop calls below change
            // the state they report.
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
                // captureCallback is optional; onStop runs inside the try, so onComplete runs even
                // if onStop itself throws.
                if(captureCallback != null){
                    captureCallback.onStop();
                }
                // An IOException here skips the restart branch below and is only logged.
                cameraService.sessionState.streamStats.camera.checkVideoPlayable(parameters);
                // Restarts only if streaming was on at entry. Recorder mode restarts the whole
                // session. Otherwise Wi-Fi sending resumes only when the camera had not been
                // started and the sender had been active.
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
            }finally {
                // Runs once the try is entered, whether applying succeeded, threw IOException or
                // threw anything else.
                if(captureCallback != null){
                    captureCallback.onComplete();
                }
            }

        }
    }
}
