package app.camera.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Dims the settings button when it is touched.
 */
public class ControlTouchListener implements View.OnTouchListener {


    public final ActivityCamera camera;

    public ControlTouchListener(ActivityCamera camera) {

        this.camera = camera;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        camera.settingsButton.setImageAlpha(100);
        // Returns false so the click still reaches SettingsClickListener, which restores alpha
        // 255.
        return false;
	}
}
