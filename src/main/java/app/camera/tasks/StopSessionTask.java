/*
 * Stops an active media session under CameraService.LOCK. It clears the streaming flag and stops
 * streaming, then either releases the recorder in recorder mode or stops the video stream and the
 * Wi-Fi sender otherwise.
 */
package app.camera.tasks;

public class StopSessionTask implements Runnable {

    public final CameraService cameraService;

    public StopSessionTask(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void run() {
        synchronized (CameraService.LOCK) {
            if (!cameraService.running) {
                return;
            }
            cameraService.log("Stopping Media Session");
            if (cameraService.sessionState != null && cameraService.sessionState.streamStats != null) {
                // When streaming is already false only a log line is written. A null sessionState
                // or streamStats produces no log at all.
                if (cameraService.streaming) {
                    cameraService.streaming = false;
                    cameraService.stopStreaming(true);

                    if (cameraService.useRecorder) {
                        cameraService.releaseRecorder();
                    }else if(!cameraService.useRecorder ){
                        if (cameraService.sessionState != null && cameraService.sessionState.streamStats != null) {
                            cameraService.stopVideoStream();
                            cameraService.sessionState.streamStats.sender.stopSending();
                        }
                    }
                } else {
                    cameraService.log("Can't stop session. Session has stopped");
                }
            }
        }

    }
}
