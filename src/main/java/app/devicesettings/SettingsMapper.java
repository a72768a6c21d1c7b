package app.devicesettings;

import app.account.ApiClient;
import app.account.CameraDevice;
import devices.DeviceListHolder;
import io.reactivex.functions.Function;

/**
 * Passes the server's answer to a settings change on unchanged; its subscriber checks it.
 */
public final class SettingsMapper implements Function<ApiClient.Response, ApiClient.Response> {
    public final DeviceListHolder request;
    public final CameraDevice device;
    public final int kind;

    public SettingsMapper(DeviceListHolder request, CameraDevice device, int kind) {
        this.request = request;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public ApiClient.Response apply(ApiClient.Response response) {
        return response;
    }
}
