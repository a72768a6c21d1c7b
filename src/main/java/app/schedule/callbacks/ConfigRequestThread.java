/*
 * Thread that sends the "getconfig" task command for one camera, using that camera's server
 * address and device id. The command goes out when start() runs run().
 */
package app.schedule.callbacks;

import app.account.CameraDevice;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.Scheduling.ScheduleManager;

/**
 * Sends the "getconfig" command for a camera.
 */
public class ConfigRequestThread extends Thread {
    public final CameraDevice camera;

    @Override
    public void run() {
        CameraDevice cameraDevice = camera;
        AppUtils.sendCameraTaskCommand(cameraDevice.serverAddress, cameraDevice.deviceId, "getconfig");
    }

    /**
     * The schedule manager argument is not stored; only the camera is kept.
     */
    public ConfigRequestThread(ScheduleManager scheduleManager, CameraDevice cameraDevice) {
        super();
        this.camera = cameraDevice;
    }
}
