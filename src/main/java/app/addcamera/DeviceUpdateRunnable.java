/*
 * Finishes one merged device on the UI thread. A resolved device that is not a duplicate IP is
 * authenticated, added to the presenter's delegate and to the view's camera adapter, and checked
 * for IP conflicts against the view's list. The adapter is then refreshed.
 */
package app.addcamera;

import androidx.annotation.NonNull;

import app.device.CameraDevice;

public final class DeviceUpdateRunnable implements Runnable {


    public final        boolean notifyChanges;
    @NonNull
    public final        CameraDevice   device;
    @NonNull
    public final CameraAuthPresenter presenter;

    public DeviceUpdateRunnable(
            @NonNull CameraAuthPresenter presenter,
            @NonNull CameraDevice device,
            boolean notifyChanges
    ) {
        this.presenter = presenter;
        this.device = device;
        this.notifyChanges = notifyChanges;
    }

    @Override
    public final void run() {
            CameraAuthPresenter presenter = this.presenter;
            CameraDevice device = this.device;
            boolean notifyChanges = this.notifyChanges;
            if (device.resolved) {
                // A duplicate IP returns before notifyDataSetChanged, so the list is not refreshed
                // for that device.
                if (presenter.checkDuplicateIp(device)) {
                    return;
                }
               presenter.authenticateDevice2(device, notifyChanges);
                presenter.delegate.addDevice(device);
                presenter.view.getShadowCache().addCamera(device);
                presenter.markIpConflict(device,
                        presenter.view.getDevices());
            }
            // Unresolved devices reach only this refresh.
            presenter.view.getShadowCache().notifyDataSetChanged();
        }
}
