/*
 * Dialog listener that only dismisses the dialog it came from, whatever the result; the presenter
 * passed to it is not kept.
 */
package app.camera.setup;

import dialog.MessageDialogFragment;

public class DismissOnlyCallback implements MessageDialogFragment.OnResultListener {
    public DismissOnlyCallback(CameraPresenter presenter) {
    }

    @Override
    public void onResult(int result, MessageDialogFragment caller) {
        caller.dismiss();
    }
}
