/*
 * Watches the incoming cell's slide animation in ActivityEventFlow. When that animation ends, it
 * posts a SlideRemoveRunnable that removes the outgoing cell and lets the next swipe start.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;
import android.view.animation.Animation;

public class SlideAnimationListener implements Animation.AnimationListener
{
    public final ActivityEventFlow flow;
    public final View view;

    public SlideAnimationListener(ActivityEventFlow activity, View v)
    {
        flow = activity;
        view = v;
    }

    @Override
    public void onAnimationEnd(Animation a)
    {
        // remove the old cell once the new one has slid in
        flow.contentLayout.postDelayed(new SlideRemoveRunnable(this), 1);
    }

    @Override
    public void onAnimationRepeat(Animation a)
    {

    }

    @Override
    public void onAnimationStart(Animation a)
    {
    }
}
