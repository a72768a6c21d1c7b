/*
 * Grows a view's layout height from zero toward targetHeight while the animation runs, requesting
 * a new layout on every frame.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
    public final int targetHeight;
    public final View view;

    public ExpandAnimation(View view2, int i) {
        this.view = view2;
        this.targetHeight = i;
    }

    public void applyTransformation(float f, Transformation transformation) {
        int i;
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        // On the last frame the height becomes -2, which is WRAP_CONTENT, so the view ends at its
        // natural size rather than exactly at targetHeight.
        if (f == 1.0f) {
            i = -2;
        } else {
            i = (int) (((float) this.targetHeight) * f);
        }
        layoutParams.height = i;
        this.view.requestLayout();
    }

    public boolean willChangeBounds() {
        return true;
    }
}
