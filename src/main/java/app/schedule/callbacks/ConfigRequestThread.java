package app.schedule.callbacks;

import account.RegisteredCamera;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.Scheduling.ScheduleManager;

/**
 * Sends the "getconfig" command for a camera.
 */
public class ConfigRequestThread extends Thread {
    public final RegisteredCamera camera;

    @Override
    public void run() {
        RegisteredCamera cameraDevice = camera;
        AppUtils.sendCameraTaskCommand(cameraDevice.serverAddress, cameraDevice.deviceId, "getconfig");
    }

    /**
     * The ScheduleManager argument is not kept. The command is sent on this thread once it is
     * started.
     */
    public ConfigRequestThread(ScheduleManager scheduleManager, RegisteredCamera cameraDevice) {
        super();
        this.camera = cameraDevice;
    }
}
