/*
 * Animation listener that, once the animation ends, removes the animated view from the activity's
 * clip container and clears the transitioning flag.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public class ViewRemovalAnimListener implements Animation.AnimationListener {

    public final ActivityPublicClipFlow activity;
    public final View animatedView;

    public ViewRemovalAnimListener(ActivityPublicClipFlow activity, View animatedView) {
        this.activity = activity;
        this.animatedView = animatedView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted with a 1 ms delay, so the removal runs after onAnimationEnd returns rather than
        // inside it; transitioning is cleared only once the view is gone.
        activity.clipContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewRemovalAnimListener.this.activity.clipContainer.removeView(animatedView);
                ViewRemovalAnimListener.this.activity.transitioning = false;
            }
        }, 1);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
