package app.camera.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Dims the back button when it is touched.
 */
public class PreviewTouchListener implements View.OnTouchListener {


    public final ActivityCamera camera;

    public PreviewTouchListener(ActivityCamera camera) {

        this.camera = camera;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        camera.miniThing.setImageAlpha(100);

        // Returning false leaves the touch unconsumed, so the button's click listener still
        // receives it.
        return false;
    }
}
