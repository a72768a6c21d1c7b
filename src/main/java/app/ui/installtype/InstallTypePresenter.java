/*
 * Confirms the cloud adapter link before offering the install choices. If the delegate is already
 * active, the buttons and scan status show at once. Otherwise it shows a checking state and
 * publishes a hello action to the device shadow; onMessage then switches to the connected state
 * when the accepted-update message reports that action cleared before retryTimer times out.
 * onDestroy stops the waiter and clears the shared device and shadow state.
 */
package app.ui.installtype;

import app.device.CameraDevice;
import app.device.control.CallbackDispatcher;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;
import connection.ConnectionManager;
import org.json.JSONException;
import org.json.JSONObject;
import shadow.ActionWaiter;
import shadow.IotShadowManager;
import shadow.ShadowMessages;

public class InstallTypePresenter extends DevicePresenterBase<InstallTypeView> implements ActionWaiter.ActionOwner {

    public final ActionWaiter retryTimer;

    @Override
    public void onDestroy() {
        this.getDevices().clear();
        ((IotShadowManager) this.getHost()).getShadow().clear();

        // Sets done before releasing a permit, the same order onMessage uses, and then disposes
        // the waiter's subscriptions.
        this.retryTimer.done = true;
        this.retryTimer.permits.release();
        this.retryTimer.disposables.dispose();
        super.onDestroy();
    }

    public InstallTypePresenter(InstallTypeView view, DevicePresenter parent) {
        super(view, parent);
        this.retryTimer = new ActionWaiter(30, this);
        if (isActive()) {
            this.showConnected();
        } else {
            // The buttons stay hidden until the hello action is confirmed.
            this.view.showCheckingConnection();
            this.view.hideRecorderButtons();
            ConnectionManager cadapter = this.getHost();
            String topic = CameraDevice.TAG;
            // {"state":{"reported":{"actions":{"hello":true}}}}
            JSONObject object = new JSONObject();
            JSONObject state = new JSONObject();
            JSONObject payload = new JSONObject();
            try {
                JSONObject hello = new JSONObject();
                hello.put("hello", true);

                payload.put("actions", hello);
                state.put("reported", payload);
                object.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((IotShadowManager) cadapter).publishUpdate(object.toString(), new CallbackDispatcher(this, 19));
        }
    }

    @Override
    public void onMessage(String topic, String payload) {
        // The topic is the adapter's thing name followed by /shadow/update/accepted.
        String acceptedTopic = ShadowMessages.topicFor(((IotShadowManager) this.getHost()).caLink.getThingName(), "/shadow/update/accepted");
        if (acceptedTopic.equals(topic) && ShadowMessages.isActionCleared(payload, "hello")) {
            // A clear that arrives after the waiter timed out is ignored. The isActive check keeps
            // a repeated clear from logging and showing the connected state twice.
            if (!this.retryTimer.timedOut) {
                this.retryTimer.done = true;
                this.retryTimer.permits.release();
                if (!this.isActive()) {
                    this.delegate.setActive(true);
                    this.getCallback().logAction("hello_action_success");
                    this.showConnected();
                }
            }
        }
    }

    public final void showConnected() {
        this.view.showRecorderButtons();
        this.view.showScanningStatus();
        ((IotShadowManager) this.getHost()).scheduleNotify();
    }
}
