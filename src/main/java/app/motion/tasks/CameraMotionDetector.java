/*
 * Supplies the camera-specific parts of a MotionDetector: per-cell change scores taken from the
 * current bitmap, the ignore mask and sensitivity held in a shared MotionState, and the alert
 * callbacks. computeMotionScores compares sampled pixels with the copy kept from its previous call
 * and then overwrites that copy, so each call measures change since the last one. Alert callbacks
 * do nothing when the state has no listener. Otherwise they cast the listener to ActivityCamera.
 * An alert start is queued as a JSON event on the MetadataUploader instance.
 */
package app.motion.tasks;

import android.graphics.Color;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import app.stream.MetadataUploader;
import app.stream.TalkbackRecorder;
import app.util.AppUtils;
import detection.MotionDetector;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMotionDetector extends MotionDetector {
    public final MotionState state;
    /**
     * The grid is 6 rows of 15 sampled lines and 10 columns of 12 sampled pixels, which gives 6 ×
     * 10 × 180 = 10800 entries, walked in cell order.
     */
    public final int[][] previousPixels;

    public CameraMotionDetector(MotionState state) {
        super();
        this.state = state;
        // One RGB entry per sampled pixel of the whole frame
        this.previousPixels = new int[10800][3];
    }

    @Override
    public long getTimeSeconds() {
        // Whole seconds since the epoch; the millisecond part is truncated.
        return System.currentTimeMillis() / 1000L;
    }

    @Override
    public boolean[][] getIgnoreMask() {
        return this.state.mask;
    }

    @Override
    public float[][] computeMotionScores() {
        int row;
        float[][] motionScores;
        int i;
        int i2;
        // The frame is split into a 6 by 10 grid of cells, each 48 pixels wide and 60 tall,
        // covering a 480 by 360 frame.
        motionScores = new float[6][10];
        // i5 is never reset inside the loops, so every call visits previousPixels in the same
        // order; for example, cell (0,1) starts at index 180.
        int i5 = 0;
        row = 0;
        while (row < 6) {
            for (i = 0; i < 10; i++) {
                motionScores[row][i] = 0.0f;
                i2 = this.state.NONE;
                int i6 = i * 48;
                int i7 = (i + 1) * 48;
                // Every 4th pixel of the 48x60 cell adds its largest channel change since the last frame
                for (int y = row * 60; y < (row + 1) * 60; y += 4) {
                    for (int x = i6; x < i7; x += 4) {
                        int pixel = this.state.bitmap.getPixel(x, y);
                        int difference = Color.red(pixel) - this.previousPixels[i5][0];
                        // This takes the absolute value: red 100 against a previous 130 gives -30,
                        // which becomes 30.
                        if (difference < 1) {
                            difference *= -1;
                        }
                        int redDiff = difference;
                        difference = Color.green(pixel) - this.previousPixels[i5][1];
                        if (difference < 1) {
                            difference *= -1;
                        }
                        // Keeps the largest of the three channel changes; red 30, green 10 and
                        // blue 45 give 45.
                        if (difference > redDiff) {
                            redDiff = difference;
                        }
                        difference = Color.blue(pixel) - this.previousPixels[i5][2];
                        if (difference < 1) {
                            difference *= -1;
                        }
                        if (difference > redDiff) {
                            redDiff = difference;
                        }
                        // The flag is overwritten for every sample, so after the call it reflects
                        // only the last sample of the last cell.
                        if (redDiff != 0) {
                            this.state.motionDetected = true;
                        } else {
                            this.state.motionDetected = false;
                        }
                        // On the first call the stored values are all zero, so every sample counts
                        // its full channel values.
                        this.previousPixels[i5][0] = Color.red(pixel);
                        this.previousPixels[i5][1] = Color.green(pixel);
                        this.previousPixels[i5][2] = Color.blue(pixel);
                        // A cell sums 180 samples of at most 255 each, so its score ranges from 0
                        // to 45900.
                        motionScores[row][i] = motionScores[row][i] + ((float) redDiff);
                        i5++;
                    }
                }
            }
            row++;
        }
        return motionScores;
    }

    @Override
    public void onMotionDetected(long j) {
        // With a listener set, an alert starts at time j with the label "motion".
        if (this.state.alertListener == null) {
            int i = this.state.NONE;
            return;
        }
        ((ActivityCamera) this.state.alertListener).startAlert(j, "motion");
    }

    @Override
    public void onMotionChanged(long lastAlertTimeSec, int hitsScore) {
        if (this.state.alertListener == null) {
            int i = this.state.NONE;
            return;
        }
    }

    @Override
    public void triggerAlertSound() {
        if (this.state.alertListener == null) {
            int i = this.state.NONE;
            return;
        }
        ActivityCamera activity = (ActivityCamera) this.state.alertListener;
        // The talkback recording plays only when the "PlaySoundOnAlert" preference is true; it
        // defaults to false.
        if (AppUtils.getPreferenceBooleanOrDefault("PlaySoundOnAlert", activity.prefs, false)) {
            TalkbackRecorder.playRecording(activity, null);
        }
    }

    @Override
    public void sendStartAlert(long theAlertStartTime) {
        int i = this.state.NONE;
        String.format("sendStartAlert: theAlertStartTime=%s, motionScore=%s", Long.valueOf(theAlertStartTime), Integer.valueOf(motionLevel));
        MetadataUploader.EventBuilder builder = MetadataUploader.instance.eventBuilder;
        // motionLevel is the 0–10 index that the frame processor computes before it calls this
        // method.
        int motionScore = motionLevel;
        MetadataUploader uploader = MetadataUploader.instance;
        String.format("theAlertStartTime=%s, motionScore=%s", Long.valueOf(theAlertStartTime), Integer.valueOf(motionScore));
        JSONObject newEvent = builder.newEvent("alert");
        uploader.sessionMode = motionScore;
        TimeZone timeZone = TimeZone.getDefault();

        JSONObject value;
        try {
            value = newEvent.getJSONObject("value");
            value.put("t", "motion");
            value.put("id", theAlertStartTime);
            value.put("t", "motion");
            // The alert time is in seconds, so it is converted to milliseconds for getOffset, and
            // the result is turned into hours. A +5:30 zone gives 19800000 ms, which is 5.5.
            double offset = (double) timeZone.getOffset(theAlertStartTime * 1000);
            Double.isNaN(offset);
            Double.isNaN(offset);
            offset /= 3600000.0;
            value.put("tz", offset);
            value.put("loc", timeZone.getID());
            value.put("e", "start");
            // The level is written as two hex digits: 4 becomes "04" and 10 becomes "0a".
            value.put("smx", String.format("%02x", Integer.valueOf(motionScore)));
            value.put("hasvideo", 0);
            value.put("rom", ActivityCamera.recordOnMotion);
            String str = value.toString(2);
        } catch (JSONException e) {
            uploader = MetadataUploader.instance;
            String message = e.getMessage();
        }
        // The event is queued even after a JSONException, possibly with only some fields filled
        // in.
        MetadataUploader.instance.queueEvent(newEvent, true);
    }

    @Override
    public void logSample(char code, int maxIntegers, String value) {
        // No-op
    }

    @Override
    public void logSampleValue(char code, int maxIntegers, String format, int value) {
        // No-op
    }

    @Override
    public void initThresholds() {
        int i = this.state.NONE;
        levels = SensitivityLevels.sensitivityValues;
        // Sensitivity indexes the 11-entry table, so valid values are 0 to 10; sensitivity 3 gives
        // a threshold of 11.
        threshold = levels[this.state.sensitivity];
        // Each cell's baseline is multiplied by this factor before it is subtracted from the
        // cell's change.
        adjustFactor = this.state.autoAdjust;
    }
}
