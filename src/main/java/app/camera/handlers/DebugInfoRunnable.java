package app.camera.handlers;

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
        if (camera.showDebugInfo && ActivityCamera.isStreaming) {
            camera.debugText.setVisibility(View.VISIBLE);


            // Refreshes memoryInfo before it is read below.
            camera.activityManager.getMemoryInfo(camera.memoryInfo);
            // Integer division gives whole MiB, so 1610612736 bytes shows as 1536. The wait-queue
            // size is appended only while the service is queueing.
            String debugString = ActivityCamera.debugLabel + " ip: " + ActivityCamera.ipAddress + " bitrate:" + ActivityCamera.bitrate
                    + " res:" + ActivityCamera.resolution[0] + "x" + ActivityCamera.resolution[1] + " bw:"
                    + "0"
                    + " mF: " + camera.memoryInfo.availMem / 1048576L + " qL:" + SecondTicker.queuedCount
                    + (camera.cameraService.isQueueing() ? " wq:" + camera.cameraService.getQueueSize() : "");
            camera.debugText.setText(debugString);
        } else {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            camera.debugText.setVisibility(View.GONE);
        }

    }
}
