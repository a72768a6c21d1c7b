package devices;

import app.account.CameraDevice;
import app.devicesettings.DeviceSettingsRepository;
import app.stream.MetadataUploader;

import io.reactivex.disposables.CompositeDisposable;

import presenter.DeviceListPresenter;

/**
 * A settings change sent from the device list, such as the HDMI output toggle, and the screen
 * that shows its outcome.
 */
public class DeviceListHolder {
    public final DeviceSettingsRepository repository;
    public final DeviceListPresenter presenter;
    public final CompositeDisposable disposables;
    public final MetadataUploader eventTracker;

    public DeviceListHolder(DeviceSettingsRepository repository, DeviceListPresenter presenter,
                            CompositeDisposable disposables, MetadataUploader eventTracker) {
        this.repository = repository;
        this.presenter = presenter;
        this.disposables = disposables;
        this.eventTracker = eventTracker;
    }

    public void refresh(CameraDevice device) {
        presenter.onDeviceUpdated(device);
    }

    public void showError(String message, CameraDevice device) {
        presenter.onHdmiError();
    }
}
