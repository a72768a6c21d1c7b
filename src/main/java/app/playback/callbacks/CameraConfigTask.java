/*
 * Acts in two roles, chosen by which interface method is called, and casts the same three fields
 * to different types for each. As an RxJava Consumer it handles the server's answer to an NVR mode
 * change: on failure it rolls the device back to the stored index, and on success it requests the
 * camera's config. As a Requester action it forwards an event, a media entry and an index to an
 * HttpClient.
 */
package app.playback.callbacks;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.format.CountFormatter;
import app.playback.util.Requester;
import io.reactivex.schedulers.Schedulers;
import app.settings.BaseSetting;
import app.settings.NvrModeSetting;
import app.text.StringJoin;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import java.util.Objects;

import media.MediaEntry;

public final class CameraConfigTask implements Requester.Action, io.reactivex.functions.Consumer {
    public final Object owner;
    public final Object camera;
    public final int index;

    public CameraConfigTask(Object owner, Object camera, int index) {
        this.owner = owner;
        this.camera = camera;
        this.index = index;
    }

    @Override
    public void accept(Object obj) {
        BaseSetting nvrModeSetting = (NvrModeSetting) this.owner;
        CameraDevice cameraDevice = (CameraDevice) this.camera;
        int index = this.index;
        ApiClient.Response response = (ApiClient.Response) obj;
        Objects.requireNonNull(nvrModeSetting);
        // isHttpSuccess picks the branch: any failed status takes the rollback path, and a success
        // takes the refresh request.
        if (!AppUtils.isHttpSuccess(response.statusCode)) {
            // Restore the previous mode when the server rejects the change
            cameraDevice.setNvrMode(index);
            nvrModeSetting.activity.saveChangedKeys();
            // Only a 403 adds the plan-limit dialog, with the account's license count formatted
            // into the message. Any other failure rolls back without a message.
            if (response.statusCode == 403) {
                BaseCameraActivity activity = nvrModeSetting.activity;
                activity.showDialog(AppUtils.getLocalizedString(activity, R.string.limit_reached),
                        AppUtils.getLocalizedString(nvrModeSetting.activity, R.string.your_plan_is_limited) + CountFormatter.format(AccountManager.instance.license) + ". \n" + AppUtils.getLocalizedString(nvrModeSetting.activity, R.string.contact_provider_upgrade), 10);
            }
        } else {
            AccountManager accountManager = AccountManager.instance;
            boolean hasFreeSpace = AppUtils.hasFreeSpace;
            StringBuilder s = new StringBuilder();
            StringJoin.appendAll(s, cameraDevice.serverAddress, "/sendcameratask?action=", "getconfig", "&uid=");
            // The GET runs on the io scheduler and subscribe gets no callbacks, so the outcome of
            // the config request is not checked here.
            androidx.recyclerview.widget.RequestObservables.request(
                    "GET",
                    s.append(cameraDevice.deviceId).append("&token=").append(accountManager.authToken).toString(),
                    null,
                    null,
                    null
            ).subscribeOn(Schedulers.io()).subscribe();
        }
        // This runs after both branches, so the progress dialog closes on success and on failure
        // alike.
        nvrModeSetting.activity.dismissDialog();
    }

    @Override
    public void invoke(Object obj) {
        HttpClient.Event event = (HttpClient.Event) this.owner;
        MediaEntry entry = (MediaEntry) this.camera;
        int index = this.index;
        ((HttpClient) obj).onEntryChanged(event, entry, index);
    }
}
