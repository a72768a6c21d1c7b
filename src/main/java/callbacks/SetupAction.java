package callbacks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.pelvilor.manythingviewer.Classes.iot.model.DiscoveryResult;
import com.pelvilor.manythingviewer.Activities.ActivityMyPlan;
import com.pelvilor.manythingviewer.Classes.PushRegistrar;

import java.util.List;

import shadow.IotShadowManager;

import app.account.ApiClient;
import app.addcamera.DiscoveryController;
import app.device.CameraDevice;
import app.settings.NvrModeSetting;
import app.ui.PlanPurchaseCallback;
import camera.setup.CameraPasswordSetup;
import hikvision.setup.ResponseHandler;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Runs one of several follow-up steps on its target when a result arrives, selected by kind.
 */
public final class SetupAction implements OnSuccessListener<InstanceIdResult>, SkuDetailsResponseListener, Action, Consumer<Object>, ResponseHandler,
        dialog.MessageDialogFragment.OnResultListener {

    public final Object target;
    public final int kind;

    public SetupAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        switch (kind) {
            case 16:
                // A fresh FCM token: register it with the server, which stores it on success.
                ((PushRegistrar) target).registerWithServer("google", result.getToken());
                return;
        }
    }

    @Override
    public void onResult(int result, dialog.MessageDialogFragment dialog) {
        switch (kind) {
            case 13:
                // CameraSelectFragment's warning that checked ONVIF cameras have no profiles: it
                // only closes, and the selection stays for the user to change.
                dialog.dismiss();
                return;
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        switch (kind) {
            case 12: {
                // The store's products for a checkout on the plan screen: with an answer, the
                // billing flow starts; without one the products query error shows.
                ActivityMyPlan plan = (ActivityMyPlan) target;
                if (billingResult.getResponseCode() == 0) {
                    new PlanPurchaseCallback(plan).onResult(0);
                } else {
                    plan.productLoader.showQueryError(1);
                }
                return;
            }
        }
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 14: {
                // The discovery data fetched from the adapter's bucket: its devices are merged with
                // those of the shadow and handed to the list.
                DiscoveryController<?> controller = (DiscoveryController<?>) target;
                ApiClient.Response response = (ApiClient.Response) value;
                IotShadowManager manager = (IotShadowManager) controller.getHost();
                DiscoveryResult result = new Gson().fromJson(response.body, DiscoveryResult.class);
                if (result != null) {
                    manager.discoveryResult = result;
                    List<CameraDevice> devices = result.getDevices();
                    controller.addDiscoveredDevices(devices);
                    controller.refreshDeviceInfo(devices);
                    controller.updateDevices(devices);
                    controller.syncDevices(devices);
                }
                controller.discoveryReady = true;
                // "No devices found." only when the discovery found none.
                if (result == null || result.getDevices().isEmpty()) controller.onDiscovered();
                return;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 10: {
                // The camera's answer to the new root password: accepted, setup goes on as for an
                // activated camera; refused, the password is asked for again as too weak.
                CameraPasswordSetup setup = (CameraPasswordSetup) target;
                if (setup.isOkResponse(response)) {
                    setup.loginCallback.onActivated();
                } else {
                    setup.passwordWeak = true;
                    setup.showPasswordDialog();
                }
                return;
            }
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 17:
                // The NVR mode request of the settings screen completed: redraw the rows.
                ((NvrModeSetting) target).activity.refreshAdapter();
                return;
        }
    }
}
