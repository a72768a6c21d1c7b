package app.camera.handlers;

import app.camera.VideoRecorder;
import app.stream.SecondTicker;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public class DebugInfoRunnable implements Runnable {

    public final ActivityCamera camera;

    public DebugInfoRunnable(ActivityCamera camera) {
        this.camera = camera;
    }

    /**
     * Updates the debug info overlay.
     */
    @Override
    public void run() {
        if (camera.displayStreamInfo && ActivityCamera.recordingActive) {
            camera.streamInfoView.setVisibility(View.VISIBLE);


            // Refreshes memoryInfo before it is read below.
            camera.activityManager.getMemoryInfo(camera.memoryInfo);
            // Integer division gives whole MiB, so 1610612736 bytes shows as 1536. The wait-queue
            // size is appended only while the service is queueing.
            String debugString = ActivityCamera.APP_VERSION + " ip: " + ActivityCamera.ipAddress
                    + " bitrate:" + VideoRecorder.parseLevel(camera.videoQuality)[1]
                    + " res:" + ActivityCamera.encoderSize[0] + "x" + ActivityCamera.encoderSize[1] + " bw:"
                    + "0"
                    + " mF: " + camera.memoryInfo.availMem / 1048576L + " qL:" + SecondTicker.queuedCount
                    + (camera.cameraService.isQueueing() ? " wq:" + camera.cameraService.getQueueSize() : "");
            camera.streamInfoView.setText(debugString);
        } else {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            camera.streamInfoView.setVisibility(View.GONE);
        }

    }
}
