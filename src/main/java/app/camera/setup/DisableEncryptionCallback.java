/*
 * Handles the answer to the disable-encryption prompt. In each case the choice is reported through
 * the presenter, the dialog is dismissed, and the flow continues. On a result of 0 it also
 * publishes a shadow action that disables encryption on the presenter's device. After that, it
 * either shows the unencrypted-streams dialog with the wrapped callback or leaves the screen with
 * the header refresh stopped. Any other result leaves the screen without stopping the refresh.
 */
package app.camera.setup;

import app.cache.events.FunctionSwitch;
import app.device.CameraDevice;

import connection.ConnectionManager;

import dialog.MessageDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import shadow.IotShadowManager;

public class DisableEncryptionCallback implements MessageDialogFragment.OnResultListener {

    public final CameraPresenter presenter;
    public final MessageDialogFragment.OnResultListener callback;

    public DisableEncryptionCallback(CameraPresenter presenter, MessageDialogFragment.OnResultListener callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(int result, MessageDialogFragment caller) {
        // Result 0 is the only value that triggers the disable action; every other value goes to
        // the decline path.
        if(result == 0) {
            presenter.sendEncryptionPopupEvent("encryption_disabled");

            ConnectionManager connection = presenter.getHost();
            CameraDevice device = presenter.device;
            JSONObject state = new JSONObject();
            try {
                JSONObject actions = new JSONObject();
                actions.put("disable_encryption", true);
                state.put("actions", actions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload has the form {"actions":{"disable_encryption":true}}, wrapped for the
            // device by wrapShadowDevices.
            String payload = device.wrapShadowDevices(state).toString();
            ((IotShadowManager) connection).publishUpdate(payload, FunctionSwitch.NOTIFY_ACTION);

            caller.dismiss();

            if(presenter.encryptionRequested) {
                // The wrapped callback receives the result of the follow-up dialog, and this path
                // does not leave the screen here.
                presenter.view.showUnencryptedStreams(callback);
            } else {
                presenter.view.finishAfter(true);
            }
        } else {
            presenter.sendEncryptionPopupEvent("encryption_not_disabled");
            caller.dismiss();
            // false leaves the header's refresh indicator running while the screen closes.
            presenter.view.finishAfter(false);
        }
    }
}
