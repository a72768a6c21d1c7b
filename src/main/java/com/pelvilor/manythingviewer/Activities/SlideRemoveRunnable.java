/*
 * Removes the outgoing media cell from the activity's contentLayout, then clears swipeInProgress
 * so that swipeToEvent accepts the next swipe.
 */
package com.pelvilor.manythingviewer.Activities;

public class SlideRemoveRunnable implements Runnable
{
    public final SlideAnimationListener listener;

    public SlideRemoveRunnable(SlideAnimationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.flow.contentLayout.removeView(listener.view);
        listener.flow.swipeInProgress = false;
    }
}
