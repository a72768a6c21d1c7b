/*
 * Runs one frame of motion detection. It hands the bitmap to the current MotionState, takes
 * per-cell scores from its detector, and updates the detector's baselines, maxima, peaks and alert
 * flags. A cell's score is its mean change per sample minus an adaptive baseline. Cells above the
 * threshold mark motion, and motion while the detector is enabled and after the eighth frame
 * starts an alert through onMotionDetected. The start report is sent on a later frame, once
 * ActivityCamera.alertActive is set. Every result depends on detector state left by the previous
 * frame.
 */
package app.motion.tasks;

import android.graphics.Bitmap;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public class MotionFrameProcessor implements Runnable {
    public final Bitmap bitmap;
    public final MotionController controller;

    public MotionFrameProcessor(MotionController controller, Bitmap bitmap) {
        this.controller = controller;
        this.bitmap = bitmap;
    }

    public void run() {
        if (this.controller.detector != null) {
            this.controller.detector.bitmap = this.bitmap;
            float motionScore;
            int difference;
            int i = 0;
            int row;
            int column;
            float motionScoresWithCount[][] = new float[6][10];
            // computeMotionScores reads the state's bitmap, so the assignment above must come
            // first.
            float motionScores[][] = this.controller.detector.detector.computeMotionScores();
            float brightnessAdjustedScore = 0.0f;
            // While paused, cell maxima stop growing and no cell can cross the threshold.
            if (this.controller.detector.detector.pauseRequested) {
                this.controller.detector.detector.paused = true;
            }
            // 480 × 360 / 960 = 180, which is the number of samples per cell, so each cell sum
            // becomes a mean change of 0 to 255.
            int samplesPerPixel = this.controller.detector.detector.width * this.controller.detector.detector.height / 960;
            char[] scoreCodes = new char[121];
            char[] scoreValueCodes = new char[121];
            char[] scoreCountCodes = new char[121];
            boolean[][] ignoreMask = this.controller.detector.detector.getIgnoreMask();
            // Peaks reset each frame only when no alert is running, so during an alert they build
            // up.
            if (!ActivityCamera.alertActive) {
                this.controller.detector.detector.peakScore = 0;
            }
            boolean motionDetected = false;
            boolean thresholdExceeded = false;
            for (row = 0; row < 6; row++) {
                for (column = 0; column < 10; column++) {
                    if (!ActivityCamera.alertActive) {
                        this.controller.detector.detector.cellPeaks[row][column] = 0;
                    }
                    if (ignoreMask[row][column]) {
                        this.controller.detector.detector.cellScores[row][column] = 0;
                    } else {
                        motionScore = motionScores[row][column];
                        // For example, a cell sum of 5400 divided by 180 gives 30.
                        difference = (int) motionScore;
                        difference /= samplesPerPixel;
                        // Tracks the largest per-cell mean among unmasked cells.
                        if (difference > (int) brightnessAdjustedScore) {
                            brightnessAdjustedScore = difference;
                        }
                        // A counter of 0 means the baseline was just updated, so the maxima start
                        // over for the next window.
                        if (this.controller.detector.detector.baselineCounter == 0) {
                            this.controller.detector.detector.cellMaxima[row][column] = 0;
                        }
                        if (difference > this.controller.detector.detector.cellMaxima[row][column] && !this.controller.detector.detector.paused) {
                            this.controller.detector.detector.cellMaxima[row][column] = difference;
                        }
                        // For example, a mean of 30, a baseline of 12 and a factor of 2 give 6;
                        // negative results are clamped to 0.
                        this.controller.detector.detector.cellScores[row][column] = difference - (this.controller.detector.detector.cellBaselines[row][column] * 1 * this.controller.detector.detector.adjustFactor);
                        if (this.controller.detector.detector.cellScores[row][column] < 0) {
                            this.controller.detector.detector.cellScores[row][column] = 0;
                        }
                        // The global peak rises only when the cell's own peak rises first.
                        if (this.controller.detector.detector.cellScores[row][column] > this.controller.detector.detector.threshold && !this.controller.detector.detector.paused) {
                            if (this.controller.detector.detector.cellScores[row][column] > this.controller.detector.detector.cellPeaks[row][column]) {
                                this.controller.detector.detector.cellPeaks[row][column] = this.controller.detector.detector.cellScores[row][column];
                                if (this.controller.detector.detector.cellScores[row][column] > this.controller.detector.detector.peakScore) {
                                    this.controller.detector.detector.peakScore = this.controller.detector.detector.cellScores[row][column];
                                }
                            }
                            motionDetected = true;
                            thresholdExceeded = true;
                        }
                        // During an active alert, a lower bar keeps motion going: the score must
                        // exceed half the threshold and levels[1]. With threshold 14, a score of 8
                        // qualifies.
                        if (ActivityCamera.alertActive) {
                            if (this.controller.detector.detector.cellScores[row][column] > this.controller.detector.detector.threshold / 2 && this.controller.detector.detector.cellScores[row][column] > this.controller.detector.detector.levels[1] && !this.controller.detector.detector.paused) {
                                motionDetected = true;
                            }
                        }
                        // Every 21 frames the baseline moves a tenth of the way towards the cell's maximum
                        if (this.controller.detector.detector.baselineCounter >= 20) {
                            difference = this.controller.detector.detector.cellMaxima[row][column] - this.controller.detector.detector.cellBaselines[row][column];
                            if (difference > 0) {
                                // A rising baseline gets an extra 1, so small gaps still close.
                                // Maximum 35 over baseline 30 gives (int) 31.5 = 31; maximum 10
                                // under 30 gives 28.
                                this.controller.detector.detector.cellBaselines[row][column] = (int) ((((double) difference) * 0.1d) + 1.0d + ((double) this.controller.detector.detector.cellBaselines[row][column]));
                            } else {
                                this.controller.detector.detector.cellBaselines[row][column] = (int) ((((double) difference) * 0.1d) + ((double) this.controller.detector.detector.cellBaselines[row][column]));
                            }
                        }
                    }
                }
            }
            int g2;
            // The counter runs from 0 to 20, so the baseline update fires on every 21st frame.
            if (this.controller.detector.detector.baselineCounter >= 20) {
                this.controller.detector.detector.baselineCounter = 0;
            } else {
                this.controller.detector.detector.baselineCounter++;
            }
            // motionLevel ends at the highest index whose level is below peakScore; a peak of 15
            // gives 4 (level 14). With peakScore 0 it is 0.
            this.controller.detector.detector.motionLevel = 0;
            for (i = 0; i < SensitivityLevels.sensitivityValues.length && this.controller.detector.detector.levels[i] < this.controller.detector.detector.peakScore; i++) {
                this.controller.detector.detector.motionLevel = i;
            }
            if (!this.controller.detector.detector.pauseRequested && this.controller.detector.detector.paused) {
                this.controller.detector.detector.paused = false;
            }
            // skipFrame cancels the detector's alert and pending start and keeps lastScore
            // unchanged. It is cleared at the end, so it affects only one frame.
            if (this.controller.detector.detector.skipFrame) {
                this.controller.detector.detector.alertActive = false;
                this.controller.detector.detector.startAlertPending = false;
            }
            // A pending start report goes out on a later frame, once recording has begun.
            if (this.controller.detector.detector.startAlertPending && ActivityCamera.alertActive) {
                this.controller.detector.detector.startAlertPending = false;
                g2 = 0;
                for (row = 0; row < 6; row++) {
                    for (column = 0; column < 10; column++) {
                        if (ignoreMask[row][column]) {
                            // Masked cells are logged as "xx"; the others log their peak in hex.
                            this.controller.detector.detector.logSample(scoreCodes[g2], 3, "xx");
                        } else {
                            this.controller.detector.detector.logSampleValue(scoreCodes[g2], 3, "%02x", this.controller.detector.detector.cellPeaks[row][column]);
                        }
                        g2 += 2;
                    }
                }
                // sendStartAlert reads motionLevel, which was computed above from this alert's
                // peaks.
                this.controller.detector.detector.sendStartAlert(this.controller.detector.detector.alertStartTime);
            }
            g2 = this.controller.detector.detector.frameCount + 1;
            this.controller.detector.detector.frameCount = g2;
            // The frame count must exceed 8, so the earliest trigger is the ninth frame after the
            // state is created, past the first comparison against zeroed pixels.
            if (motionDetected && this.controller.detector.detector.enabled && g2 > 8) {
                this.controller.detector.detector.triggered = true;
                // Motion seen since the ticker's last second, which keeps an alert going.
                this.controller.detector.detector.active = true;
                // A new alert begins only when neither the activity nor the detector already has
                // one running.
                if (!(ActivityCamera.alertActive || this.controller.detector.detector.alertActive)) {
                    this.controller.detector.detector.alertActive = true;
                    this.controller.detector.detector.alertStarted = true;
                    this.controller.detector.detector.startAlertPending = true;
                    this.controller.detector.detector.alertStartTime = this.controller.detector.detector.getTimeSeconds();
                    this.controller.detector.detector.onMotionDetected(this.controller.detector.detector.alertStartTime);
                    g2 = 0;
                    for (row = 0; row < 6; row++) {
                        for (column = 0; column < 10; column++) {
                            if (ignoreMask[row][column]) {
                                this.controller.detector.detector.logSample(scoreCountCodes[g2], 3, "xx");
                                this.controller.detector.detector.logSample(scoreValueCodes[g2], 3, "xx");
                                this.controller.detector.detector.cellPeaks[row][column] = 0;
                            } else {
                                this.controller.detector.detector.logSampleValue(scoreCountCodes[g2], 3, "%02x", this.controller.detector.detector.cellScores[row][column]);
                                this.controller.detector.detector.logSampleValue(scoreValueCodes[g2], 3, "%02x", this.controller.detector.detector.cellBaselines[row][column]);
                                // Peaks are reseeded from the current scores; masked cells are
                                // zeroed.
                                this.controller.detector.detector.cellPeaks[row][column] = this.controller.detector.detector.cellScores[row][column];
                                if (this.controller.detector.detector.cellScores[row][column] > this.controller.detector.detector.peakScore) {
                                    this.controller.detector.detector.peakScore = this.controller.detector.detector.cellScores[row][column];
                                }
                            }
                            g2 += 2;
                        }
                    }
                }
            } else if (!(motionDetected || !this.controller.detector.detector.alertActive || ActivityCamera.alertActive)) {
                this.controller.detector.detector.alertActive = false;
                this.controller.detector.detector.getTimeSeconds();
                for (g2 = 0; g2 < SensitivityLevels.sensitivityValues.length && this.controller.detector.detector.levels[g2] < this.controller.detector.detector.peakScore; g2++) {
                    this.controller.detector.detector.motionLevel = g2;
                }
            }
            // The sound needs a cell over the full threshold; the lower in-alert bar does not
            // trigger it.
            if (thresholdExceeded) {
                this.controller.detector.detector.triggerAlertSound();
            }
            // Applies x × (1 + (255 − x) / 255): 51 gives 91.8, while 0 and 255 are unchanged.
            brightnessAdjustedScore = brightnessAdjustedScore * (((255.0f - brightnessAdjustedScore) / 255.0f) + 1.0f);
            if (!this.controller.detector.detector.skipFrame) {
                this.controller.detector.detector.lastScore = brightnessAdjustedScore;
            }
            this.controller.detector.detector.skipFrame = false;
        }
    }
}
