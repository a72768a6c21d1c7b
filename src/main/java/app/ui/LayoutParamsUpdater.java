/*
 * Sets new layout params on the detection zone screen's preview image and masking surface
 * together, as one task that can be posted to the UI thread.
 */
package app.ui;

import android.widget.FrameLayout;

import com.pelvilor.manythingviewer.Activities.ActivitySetDetectionZones;

/** Applies the given layout params to the preview image and the masking surface. */
public class LayoutParamsUpdater implements Runnable {
    private final ActivitySetDetectionZones zones;
    private final FrameLayout.LayoutParams firstParams;
    private final FrameLayout.LayoutParams secondParams;

    /**
     * The params objects are held by reference, so edits made to them before run are what gets
     * applied.
     */
    public LayoutParamsUpdater(ActivitySetDetectionZones zones,
                               FrameLayout.LayoutParams firstParams,
                               FrameLayout.LayoutParams secondParams) {
        this.zones = zones;
        this.firstParams = firstParams;
        this.secondParams = secondParams;
    }

    @Override
    public void run() {
        zones.previewImage.setLayoutParams(firstParams);
        zones.maskingSurface.setLayoutParams(secondParams);
    }
}
