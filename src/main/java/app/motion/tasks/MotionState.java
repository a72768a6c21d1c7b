/*
 * Holds the settings and shared data for one motion session. It reads sensitivity, camera facing
 * and auto-adjust from preferences, loads the cell ignore mask, and creates a CameraMotionDetector
 * bound to this state for a 480 by 360 frame. The detector reads bitmap, mask, sensitivity and
 * autoAdjust from here, and the frame processor sets bitmap before each scoring pass.
 */
package app.motion.tasks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.util.AppUtils;
import detection.MotionDetector;
import app.motion.MotionGridSettings;

public class MotionState implements SensitivityLevels {
    public static final int NONE = 0;
    public Bitmap bitmap;
    public int sensitivity;
    public boolean frontFacing;
    public int autoAdjust;
    public boolean[][] mask;
    public boolean motionDetected;
    public AlertListener alertListener;
    public SharedPreferences prefs;
    public MotionDetector detector = null;

    public MotionState(SharedPreferences prefs, AlertListener alertListener) {
        mask = new boolean[10][6];
        String.format("DEFAULT_WIDTH_IN_PIXELS=%s, DEFAULT_HEIGHT_IN_PIXELS=%s, PIXEL_SAMPLE_SPACING=%s", Integer.valueOf(480), Integer.valueOf(360), Integer.valueOf(4));
        if (alertListener == null) {
            new Throwable();
        }
        this.prefs = prefs;
        if (this.prefs == null) {
            new Throwable();
        } else {
            // This value indexes the 11-entry SensitivityLevels table, so it must be between 0 and
            // 10.
            sensitivity = AppUtils.getPreferenceInt("MotionSensitivity", this.prefs);
            frontFacing = this.prefs.getBoolean("FrontFacingCamera", false);
            autoAdjust = AppUtils.getPreferenceInt("AutoSensitivityAdjust", this.prefs);
        }
        mask = MotionGridSettings.toMask(MotionGridSettings.parseMask(MotionGridSettings.readMask(prefs)));
        MotionDetector detector;
        synchronized (this) {
            this.alertListener = alertListener;
            detector = new CameraMotionDetector(this);
            // These dimensions make the frame processor divide each cell sum by 480 × 360 / 960 =
            // 180.
            detector.width = 480;
            detector.height = 360;
        }
        this.detector = detector;
    }
}
