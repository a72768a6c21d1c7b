package app.devicesettings;

import app.account.CameraDevice;
import devices.DeviceListHolder;
import io.reactivex.functions.Consumer;

/**
 * Sees a failed settings change before its subscriber does; the subscriber reports it.
 */
public final class SettingsFinalizer implements Consumer<Throwable> {
    public final DeviceListHolder request;
    public final CameraDevice device;
    public final int kind;

    public SettingsFinalizer(DeviceListHolder request, CameraDevice device, int kind) {
        this.request = request;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        error.toString();
    }
}
