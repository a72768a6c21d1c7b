package app.ui;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

import app.util.AppUtils;
import app.util.ExpandAnimation;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

/**
 * Expands the hint text view if it is not visible.
 */
public class ShowViewTask implements Runnable {
    private final ActivityIPCameraDiscovery discovery;

    public ShowViewTask(ActivityIPCameraDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        if (discovery.hintText.getVisibility() != View.VISIBLE) {
            final View v = discovery.hintText;
            boolean hasRefreshedSinceDisplayOn = AppUtils.hasFreeSpace;
            v.measure(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            int targetHeight = v.getMeasuredHeight();
            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);
            Animation a = new ExpandAnimation(v, targetHeight);
            a.setDuration(600);
            v.startAnimation(a);
        }
    }
}
