package app.camera.handlers;

import android.view.View;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

/**
 * Shows the overlay view when run, so the change can be posted to the UI thread.
 */
public class ShowViewRunnable implements Runnable {

    public final ActivityCamera camera;

    public ShowViewRunnable(ActivityCamera camera) {

        this.camera = camera;
    }

    @Override
    public void run() {

        camera.progressBar.setVisibility(View.VISIBLE);
    }
}
