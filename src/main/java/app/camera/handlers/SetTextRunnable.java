package app.camera.handlers;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Wraps a string so that other threads can post a status-text update.
 */
public class SetTextRunnable implements Runnable {
    public final String text;
    public final ActivityCamera camera;

    public SetTextRunnable(ActivityCamera camera, String text) {
        this.camera = camera;
        this.text = text;

    }

    @Override
    public void run() {

        camera.recordingModeView.setText(text);
    }
}
