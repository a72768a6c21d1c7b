/*
 * Contract between AddDvrPresenter and its screen: progress control, text fields for the found
 * recorder, one error method per failure, and runOnUi so background threads can reach the UI
 * thread.
 */
package app.dvr;

import app.device.CameraDevice;

import app.view.BaseView;

public interface AddDvrView extends BaseView{
    void hideProgress();
    void showProgressDialog();
    void dismissProgressDialog();
    void showRecorderName(String recorderName);
    void showFoundRecorder(String model);
    void showAddress(String addressParts);
    void showSerial(String serial);
    void showRecorder(CameraDevice recorder);
    void showNeedsActivationError();
    void showNoChannelsError();
    void showInvalidCredentialsError();
    void showPasswordTooLongError();
    void showIncompleteFieldsError();

    void showConnectionError();

    void runOnUi(Runnable runnable);
}
