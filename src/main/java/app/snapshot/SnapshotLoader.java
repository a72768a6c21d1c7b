package app.snapshot;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * Loads the analytics alert rules of one device from the account's server, as
 * "<authenticatorUrl>/analytics/<deviceBaseId>/<host>/alerts/rules".
 */
public class SnapshotLoader {
    public final AccountManager account;
    public CameraDevice device;

    public SnapshotLoader(AccountManager account) {
        this.account = account;
    }

    public SnapshotLoader forDevice(CameraDevice device) {
        this.device = device;
        return this;
    }

    /** The GET runs when the returned observable is subscribed to. */
    public Observable<ApiClient.Response> load() {
        String url = String.format("%s/analytics/%s/%s/alerts/rules", account.authenticatorUrl, device.getDeviceBaseId(), device.host);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "ExampleToken " + account.authToken);
        return new ApiClient.Request("GET", url, null, null, headers).toFuture();
    }
}
