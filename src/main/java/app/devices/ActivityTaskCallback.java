/*
 * Listens for the OK or cancel result of a MessageDialogFragment and dismisses that dialog
 * whatever the result. Two shared instances cover kinds 0 and 1.
 */
package app.devices;

import dialog.MessageDialogFragment;

public final class ActivityTaskCallback implements MessageDialogFragment.OnResultListener {

    public static final ActivityTaskCallback NETWORK_ACTIVITY_TASK = new ActivityTaskCallback(0);
    public static final ActivityTaskCallback OTHER_ACTIVITY_TASK = new ActivityTaskCallback(1);

    public final int kind;

    public ActivityTaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(int okCancelResult, MessageDialogFragment dialog) {
        // Kind 0 and every other kind take the same path: dismiss the dialog and return.
        switch (kind) {
            case 0: {
                dialog.dismiss();
                return;
            }

            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
