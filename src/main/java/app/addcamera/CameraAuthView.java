/*
 * Callbacks CameraAuthPresenter uses to drive the add-camera screen: setup, failure, timeout and
 * activation prompts, list refreshes, loading and progress, UI-thread posting, and access to the
 * device lists.
 */
package app.addcamera;

import java.util.List;

import app.device.CameraDevice;
import app.devices.DeviceContainer;
import app.setup.CameraListAdapter;
import dialog.MessageDialogFragment;

public interface CameraAuthView extends DeviceContainer {

    void onViewResumed();

    /**
     * findDeviceById copies its cameras list, and lookupDevice compares its camera count with
     * MAX_PENDING_AUTHS.
     */
    CameraListAdapter getShadowCache();

    void showTimeoutDialog(final CameraDevice device, MessageDialogFragment.OnResultListener resultListener);

    /**
     * onShadowUpdate ends every normal update by posting through here.
     */
    void postToUi(Runnable Function);

    void showDeviceDetails(CameraDevice device);

    void showPasswordPrompt();

    void showToast(String message);

    void showLoading();

    void hideLoading();

    void showProgress();

    void hideProgress();

    void onAuthCompleted();

    void refreshList();

    void refreshCameras();

    void showDeviceOffline(CameraDevice device);

    void showSetupPrompt(CameraDevice device);

    void showCredentialsError(String shadowKey, String errorMessage);

    List<CameraDevice> getDevices();

    void onDeviceReady(CameraDevice device);

    void dismissDialogs();

    void showAuthFailureDialog(final CameraDevice device, MessageDialogFragment.OnResultListener resultListener, String faileReason);
}
