/*
 * Carries out device deletion after the confirmation popup, and acts only on result 0. It refuses
 * with a dialog when the account from ServiceLocator can't delete cameras, or when the device's
 * statusCode is not 2. Otherwise it sends an HTTP DELETE for the device to the account's
 * authenticator URL on the io scheduler. Completion runs a MultiAction built from this listener,
 * the device and 5, and errors are only logged. The resulting Disposable is added to the handler
 * activity's disposables.
 */
package com.pelvilor.manythingviewer.Activities;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.CameraDevice;
import app.account.PopupDialogFragment;
import app.playback.callbacks.MultiAction;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import android.util.Log;

import java.util.HashMap;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class DeviceDeleteConfirmListener implements PopupDialogFragment.DialogCallback {
    public final ActivityDeviceList.DeviceDeleteHandler deviceList;
    public final CameraDevice device;

    public DeviceDeleteConfirmListener(ActivityDeviceList.DeviceDeleteHandler deviceList, CameraDevice device) {
        this.deviceList = deviceList;
        this.device = device;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onResult(int result) {
        if (result == 0) {
            // The permission check comes first, so an account without delete rights sees the demo
            // message even for a device whose statusCode is 2.
            if (!((AccountInfo) ServiceLocator.get()).canDeleteCameras()) {
                BaseCameraActivity activity = BaseCameraActivity.instance;
                activity.showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.demo_account),
                        AppUtils.getLocalizedString(activity, R.string.demo_cant_delete_cameras), 10);
            } else {
                // Only statusCode exactly 2 passes; any other value gets the only_offline_deleted
                // message.
                if (device.statusCode != 2) {
                    BaseCameraActivity activity = BaseCameraActivity.instance;
                    activity.showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.error),
                            AppUtils.getLocalizedString(activity, R.string.only_offline_deleted), 10);
                } else {


                    AnalyticsLogger.logPopup("device_list_delete_device_b");
                    BaseCameraActivity manager = deviceList.activity;
                    AccountManager account = AccountManager.instance;
                    // For authenticatorUrl A, base id B and host H this gives "A/device/B/H".
                    String url = String.format("%s/device/%s/%s", account.authenticatorUrl, device.getDeviceBaseId(), device.host);
                    HashMap headers = new HashMap<>();
                    // The header value is "PelvilorToken ", with one space, followed by the auth
                    // token.
                    headers.put("Authorization", new StringBuilder("PelvilorToken ").append(account.authToken).toString());
                    Scheduler scheduler = Schedulers.io();
                    // Both subscribeOn and observeOn use the io scheduler, so the request and the
                    // completion action run on an io thread, not the UI thread.
                    Disposable disposable = androidx.recyclerview.widget.RequestObservables.request("DELETE", url, null, null, headers)
                            .subscribeOn(scheduler)
                            .observeOn(scheduler)
                            .doOnComplete(new MultiAction(this, device, 5))
                            .subscribe(Functions.emptyConsumer(), this::onDeleteError);

                    // The disposables are those of the handler's activity, not of
                    // BaseCameraActivity.instance used for the dialogs above.
                    manager.disposables.add(disposable);
                }
            }
        }
    }

    /**
     * RxJava delivers a Throwable to the error callback, so the cast holds.
     */
    private void onDeleteError(Object error) {
        Log.e("DeviceDeleteConfirm", "Device delete request failed", (Throwable) error);
    }


}
