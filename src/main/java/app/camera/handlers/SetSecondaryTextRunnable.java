package app.camera.handlers;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Works like SetTextRunnable but targets the secondary status line.
 */
public class SetSecondaryTextRunnable implements Runnable {

    public final String text;
    public final ActivityCamera camera;

    public SetSecondaryTextRunnable(ActivityCamera camera, String text) {
        this.camera = camera;
        this.text = text;
    }

    @Override
    public void run() {
        camera.warningView.setText(text);
    }
}
