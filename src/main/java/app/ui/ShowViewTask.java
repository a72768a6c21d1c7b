/*
 * Expands the discovery screen's hint text with a 600 ms animation when it is not visible; a
 * visible hint is left alone.
 */
package app.ui;

import android.view.View;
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
            // Measuring at the parent's exact width with unbounded height gives the height the
            // text needs when wrapped at that width, and that height becomes the animation target.
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int targetHeight = v.getMeasuredHeight();
            // The height is set to one pixel before the view is made visible, so it appears
            // collapsed and grows from there.
            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);
            Animation a = new ExpandAnimation(v, targetHeight);
            a.setDuration(600);
            v.startAnimation(a);
        }
    }
}
