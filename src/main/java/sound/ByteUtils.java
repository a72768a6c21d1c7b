package sound;

import android.content.SharedPreferences;
import android.os.Handler;

import app.util.AppUtils;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.utils.PreferenceKeys;

/**
 * Sound detection of the phone camera. While a session runs, each audio level handed in is
 * compared with the AudioSensitivity threshold, and a louder one starts an "audio" alert on the
 * camera screen. Its tasks run on handler.
 */
public class ByteUtils {

    /** Marker for the screen that sound alerts go to; an ActivityCamera is expected. */
    public interface Listener {
    }

    /** Loudest level an audio sample can report. */
    public static final int MAX_AMPLITUDE = 32767;

    public final SharedPreferences prefs;
    public final Listener listener;
    public final Handler handler;
    public volatile boolean running = false;
    public volatile boolean enabled = PreferenceKeys.DEFAULT_ENABLE_RECORD_ON_SOUND;
    /** 1 (quiet sounds trigger) to 10 (only loud ones do). */
    public volatile int sensitivity = PreferenceKeys.DEFAULT_AUDIO_SENSITIVITY;
    /** Set by every level over the threshold; the ticker clears it. */
    public volatile boolean soundDetected = false;

    public ByteUtils(SharedPreferences prefs, Listener listener, Handler handler) {
        this.prefs = prefs;
        this.listener = listener;
        this.handler = handler;
        applySettings();
    }

    /** An amplitude of 0 to 32767 as one unsigned byte, 0 to 255. */
    public static int toUnsignedByte(int amplitude) {
        return Math.max(0, Math.min(amplitude, MAX_AMPLITUDE)) * 255 / MAX_AMPLITUDE;
    }

    public void applySettings() {
        enabled = AppUtils.getPreferenceBooleanOrDefault("enableSoundDetection", prefs,
                PreferenceKeys.DEFAULT_ENABLE_RECORD_ON_SOUND);
        sensitivity = AppUtils.getPreferenceInt("AudioSensitivity", prefs);
    }

    /** The level a sample must pass: an eleventh of the loudest level per sensitivity step. */
    public int getThreshold() {
        return Math.max(1, sensitivity) * MAX_AMPLITUDE / 11;
    }

    public void start() {
        soundDetected = false;
        running = true;
    }

    public void stop() {
        running = false;
        soundDetected = false;
    }

    public void reset() {
        soundDetected = false;
    }

    /** Takes one audio level; one over the threshold marks sound and starts an alert if none runs. */
    public void onLevel(int level) {
        if (!running || !enabled || level <= getThreshold()) {
            return;
        }
        soundDetected = true;
        if (!ActivityCamera.alertActive && listener != null) {
            ActivityCamera.audioAmplitude = level;
            ((ActivityCamera) listener).startAlert(System.currentTimeMillis() / 1000L, "audio");
        }
    }
}
