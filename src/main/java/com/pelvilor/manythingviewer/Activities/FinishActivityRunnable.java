/*
 * Closes the clip-creation activity held by a CreateClipTask, and any RuntimeException thrown by
 * finish is swallowed.
 */
package com.pelvilor.manythingviewer.Activities;

public class FinishActivityRunnable implements Runnable {

    /**
     * Only holder.activity is used, to reach the activity to finish.
     */
    public final ActivityPublicClipCreation.CreateClipTask holder;

    public FinishActivityRunnable(ActivityPublicClipCreation.CreateClipTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {

        // errors while finishing are ignored
        try {
            holder.activity.finish();
        } catch (RuntimeException e) {
            e.toString();
        }

    }
}
