package presenter;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;

/**
 * Base of the presenters that send the account's API requests.
 */
public class LabelsPresenter {

    public final AccountManager accountManager;

    public LabelsPresenter(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    /**
     * The request that sends a PTZ action (ptz_* for one step, ptzstart_* for a continuous move) to
     * the camera as a camera task.
     */
    public ApiClient.Request requestPtz(String action, CameraDevice camera) {
        String url = camera.serverAddress + "/sendcameratask?action=" + action + "&uid=" + camera.deviceId
                + "&token=" + accountManager.authToken;
        return new ApiClient.Request("GET", url, null, null, null);
    }
}
