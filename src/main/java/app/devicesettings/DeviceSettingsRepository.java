package app.devicesettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import io.reactivex.Single;

/**
 * Camera settings kept by the account's server.
 */
public class DeviceSettingsRepository {
    public final AccountManager account;

    public DeviceSettingsRepository(AccountManager account) {
        this.account = account;
    }

    /**
     * PUTs the settings JSON text to the camera's settings on the server when subscribed, and
     * emits the server's response.
     */
    public Single<ApiClient.Response> updateSettings(final CameraDevice device, final String settings) {
        return Single.fromCallable(new Callable<ApiClient.Response>() {
            @Override
            public ApiClient.Response call() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "PelvilorToken " + account.authToken);
                headers.put("Content-Type", "application/json");
                String url = account.authenticatorUrl + "/camera/" + device.getDeviceBaseId() + "/" + device.host + "/settings";
                return ApiClient.executeRequest(url, null, "PUT", settings, headers);
            }
        });
    }
}
