/*
 * View side of a camera device list. A presenter drives its refresh, error, empty, loading and
 * progress states, hands it each CameraDevice to show, and can read back its DevicePresenter.
 */
package app.devices;

import contracts.Callbacks;
import app.device.CameraDevice;

import app.poll.HeaderView;

public interface DeviceListView extends Callbacks {
    void setRefreshing(boolean refreshing);

    void clearList();

    void hideError();

    void showError();

    void hideEmpty();


    void hideLoading();


    void showEmpty();


    void showDevice(CameraDevice device);


    void setMuted(boolean value);


    void onStarted();

    void refresh();

    boolean isLive();

    DevicePresenter getDevicePresenter();

    void showProgress(int progress);

    HeaderView getMediaSource();
}
