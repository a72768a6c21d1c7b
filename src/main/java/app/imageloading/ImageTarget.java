package app.imageloading;

import android.graphics.drawable.Drawable;

/**
 * Where a loaded image is shown.
 */
public interface ImageTarget {
    /** Identifies the shown view, so loads into the same view can be told apart. */
    int getTargetHash();

    /** Shows the drawable; false when it could not be shown. */
    boolean setDrawable(Drawable drawable);
}
