package app.ui;

import app.account.PeriodicTask;

/**
 * {@link PeriodicTask.ClipListener} bound to a {@link BaseCameraActivity}.
 */
public class ClipSessionBinder implements PeriodicTask.ClipListener {

    /**
     * Activity this listener is bound to; fixed at construction.
     */
    public final BaseCameraActivity owner;

    public ClipSessionBinder(BaseCameraActivity pOwner) {
        owner = pOwner;
    }

    /**
     * Re-evaluates which events the plan still shows, on the UI thread, since the screens read
     * the same lists.
     */
    @Override
    public void onTick() {
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                owner.updateClipAvailability();
            }
        });
    }

}
