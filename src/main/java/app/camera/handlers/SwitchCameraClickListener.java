package app.camera.handlers;

import app.account.AnalyticsLogger;
import app.camera.CameraController;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Switches camera between front and back 'facing'.
 */
public class SwitchCameraClickListener implements View.OnClickListener {

    public final ActivityCamera camera;

    public SwitchCameraClickListener(ActivityCamera camera) {
        this.camera = camera;
    }

    /**
     * Toggles the use of the front or back camera, then requests the
     * parameters again and restarts the camera.
     */
    @Override
    public void onClick(View v) {
        AnalyticsLogger.logButtonClick("camera_switch_camera_b");

        // While paused, the facing preference is left unchanged, but parameters are still
        // requested and the camera restarted below.
        if (!CameraController.paused) {
            if (AppUtils.getPreferenceBoolean("FrontFacingCamera", camera.prefs)) {
                camera.prefsEditor.putBoolean("FrontFacingCamera", false);
                camera.prefsEditor.putString("LastSetBy", camera.settingsManager.getDeviceName());
            } else {
                camera.prefsEditor.putBoolean("FrontFacingCamera", true);
                camera.prefsEditor.putString("LastSetBy", camera.settingsManager.getDeviceName());
            }
            // commit writes synchronously, so restartCamera reads the new facing value.
            camera.prefsEditor.commit();
            camera.checkFrontCamera();
            AppUtils.dispatchLogEntry("switch_camera_button", camera.getEventTracker(), false);
        }

        // Runs whether or not the stream is paused. When it is not paused, the camera is restarted
        // a second time.
        camera.settingsManager.sendSettings(new String[]{"FrontFacingCamera", "LastSetBy"});
        camera.checkFrontCamera();


    }
}
