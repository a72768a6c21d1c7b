/*
 * The calls that CameraPresenter and the dialog callbacks make on the camera list screen: a list
 * refresh, the limit and stream dialogs, and leaving the screen.
 */
package app.camera.setup;

import app.view.BaseView;

import dialog.MessageDialogFragment;

public interface CameraListView extends BaseView {
    void refreshCameras();

    void showCameraLimitReached();

    void showStreamsUnusable(MessageDialogFragment.OnResultListener listener);

    void showUnencryptedStreams(MessageDialogFragment.OnResultListener listener);

    void showHikConnectDisabled(MessageDialogFragment.OnResultListener listener);

    void showHikConnectNotDisabled(MessageDialogFragment.OnResultListener listener);

    /**
     * restoreBack set to true also stops the header's refresh indicator before the screen is left.
     */
    void finishAfter(boolean restoreBack);

}
