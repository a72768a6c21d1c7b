/*
 * Collapses the discovery screen's hint text with a 600 ms animation when it is visible, or
 * whatever its state when force is set.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import app.util.AppUtils;
import app.util.CollapseAnimation;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;

/**
 * Collapses the hint text view if it is visible or if forced.
 */
public class HideViewTask implements Runnable {
    private final boolean force;
    private final ActivityIPCameraDiscovery discovery;

    public HideViewTask(ActivityIPCameraDiscovery discovery, boolean force) {
        this.discovery = discovery;
        this.force = force;
    }

    @Override
    public void run() {
        if (discovery.hintText.getVisibility() == View.VISIBLE || force) {
            final View v = discovery.hintText;
            boolean hasRefreshedSinceDisplayOn = AppUtils.hasFreeSpace;
            // No new measure pass is made, so the collapse starts from the height of the last
            // measurement; a view that was never measured starts from zero.
            int initialHeight = v.getMeasuredHeight();
            Animation a = new CollapseAnimation(v, initialHeight);
            a.setDuration(600);
            v.startAnimation(a);
        }
    }
}
