/*
 * Changes the focus mode by stopping the current stream, saving the mode to the camera's
 * SharedPreferences and restarting the preview. It then resumes the previous streaming setup. It
 * follows the same snapshot, stop and restore pattern as the other camera tasks under
 * CameraService.LOCK. While it works it raises the static CameraController.paused flag, which the
 * guard at the top of each camera task checks.
 */
package app.camera.tasks;

import android.content.SharedPreferences;

import app.camera.CameraController;

import java.io.IOException;

public class SetFocusModeTask implements Runnable {

    public final CameraService cameraService;
    public final String focusMode;

    public SetFocusModeTask(CameraService cameraService, String focusMode) {
        this.cameraService = cameraService;
        this.focusMode = focusMode;
    }

    @Override
    public void run() {
        synchronized (CameraService.LOCK) {
            if (!cameraService.running) {
                return;
            }

            cameraService.log("Switching Camera");

            // Unlike SwitchCameraTask, there is no same-value check: requesting the current focus
            // mode still runs the full stop and restart.
            if (CameraController.paused || CameraController.stopping || cameraService.sessionState.streamStats == null) {
                cameraService.log("Switching camera failed/ignored.");
                return;
            }

            // Static flag, so it is visible to every task's busy check; it is cleared again after
            // the try block.
            CameraController.paused = true;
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
                SharedPreferences preferences = camVideoStream.prefs;
                // With no preferences object the mode is not stored, but the preview is still
                // restarted.
                if (preferences != null) {
                    // commit() writes synchronously, so the value is saved before
                    // startPreviewSafely runs.
                    preferences.edit().putString("focusMode", focusMode).commit();
                }
                camVideoStream.startPreviewSafely(0);

                // Resume rules match the other camera tasks: a full session restart in recorder
                // mode, otherwise Wi-Fi sending only if the camera was not started and the sender
                // was active.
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
            // Also reached after an IOException, since that is caught above.
            CameraController.paused = false;


        }
    }
}
