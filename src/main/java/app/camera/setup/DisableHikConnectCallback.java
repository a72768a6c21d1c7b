/*
 * Handles the answer to the disable-HikConnect prompt. A result of 0 reports the choice, publishes
 * a shadow action that disables HikConnect on the presenter's device, and shows the disabled
 * notice. Any other result reports the refusal and shows the not-disabled notice. Either way the
 * prompt is dismissed, the notice gets the wrapped callback, and finishAfter(true) runs straight
 * away.
 */
package app.camera.setup;

import app.device.CameraDevice;

import app.cache.events.FunctionSwitch;

import connection.ConnectionManager;

import dialog.MessageDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import shadow.IotShadowManager;

public class DisableHikConnectCallback implements MessageDialogFragment.OnResultListener {

    public final CameraPresenter presenter;
    public final MessageDialogFragment.OnResultListener callback;

    public DisableHikConnectCallback(CameraPresenter presenter, MessageDialogFragment.OnResultListener callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(int result, MessageDialogFragment caller) {
        if(result == 0) {
            presenter.sendEncryptionPopupEvent("hikconnect_disabled");

            ConnectionManager connection = presenter.getHost();
            CameraDevice device = presenter.device;
            JSONObject state = new JSONObject();
            try {
                JSONObject actions = new JSONObject();
                // The payload has the form {"actions":{"disable_hikconnect":true}}, wrapped for
                // the device by wrapShadowDevices.
                actions.put("disable_hikconnect", true);
                state.put("actions", actions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String payload = device.wrapShadowDevices(state).toString();
            ((IotShadowManager) connection).publishUpdate(payload, FunctionSwitch.NOTIFY_ACTION);

            caller.dismiss();
            presenter.view.showHikConnectDisabled(callback);
            // Called right after the notice is shown, without waiting for the notice's result, and
            // with true in both branches, so the refresh indicator is always stopped.
            presenter.view.finishAfter(true);
        } else {
            presenter.sendEncryptionPopupEvent("hikconnect_not_disabled");
            caller.dismiss();
            presenter.view.showHikConnectNotDisabled(callback);
            presenter.view.finishAfter(true);
        }
    }
}
