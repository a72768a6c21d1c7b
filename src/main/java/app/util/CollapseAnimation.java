/*
 * Shrinks a view's layout height linearly from targetHeight toward zero while the animation runs,
 * and on the final frame hides the view with GONE instead of setting a zero height.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CollapseAnimation extends Animation {
    public final int targetHeight;
    public final View view;

    public CollapseAnimation(View view2, int i) {
        this.view = view2;
        this.targetHeight = i;
    }

    public void applyTransformation(float f, Transformation transformation) {
        if (f == 1.0f) {
            this.view.setVisibility(View.GONE);
            return;
        }
        // With targetHeight 200 and f 0.25, the height is 200 - 50 = 150; the int cast truncates
        // only the part being subtracted.
        this.view.getLayoutParams().height = this.targetHeight - ((int) (((float) this.targetHeight) * f));
        this.view.requestLayout();
    }

    public boolean willChangeBounds() {
        return true;
    }
}
