/*
 * Serves as an RxJava Consumer for the server's answer to a recording mode change, and as a
 * Requester action that forwards a flag change to an HttpClient, casting owner to a different type
 * for each role. On failure, accept writes the stored value back to the setting row, saves the
 * changed keys and warns when the plan limit is reached. On success it requests the current
 * device's config from that device's server.
 */
package app.playback.callbacks;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.format.CountFormatter;
import app.playback.util.Requester;
import io.reactivex.schedulers.Schedulers;
import app.settings.BaseSetting;
import app.settings.RecordingModeSetting;
import app.text.StringJoin;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import java.util.Objects;

public final class SettingsUpdateTask implements Requester.Action, io.reactivex.functions.Consumer {
    public final Object owner;
    public final boolean enabled;

    public SettingsUpdateTask(Object owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void accept(Object obj) {
        BaseSetting recordingModeSetting = (RecordingModeSetting) this.owner;
        boolean z = this.enabled;
        ApiClient.Response response = (ApiClient.Response) obj;
        Objects.requireNonNull(recordingModeSetting);
        // Any status that is not a success reverts the setting. enabled is written back as it is,
        // so the task must be built with the value to restore.
        if (!AppUtils.isHttpSuccess(response.statusCode)) {
            // Restore the previous value when the server rejects the change
            ActivitySettingsNew.SettingRow entry = recordingModeSetting.setting;
            entry.persistValue(entry.key, Boolean.valueOf(z));
            recordingModeSetting.activity.saveChangedKeys();
            // A 403 adds the plan-limit dialog, with the account's license count formatted into
            // the message.
            if (response.statusCode == 403) {
                BaseCameraActivity activity = recordingModeSetting.activity;
                activity.showDialog(AppUtils.getLocalizedString(activity, R.string.limit_reached),
                        AppUtils.getLocalizedString(recordingModeSetting.activity, R.string.your_plan_is_limited) + CountFormatter.format(AccountManager.instance.license) + ". \n" + AppUtils.getLocalizedString(recordingModeSetting.activity, R.string.contact_provider_upgrade), 10);
            }
        } else {
            Objects.requireNonNull(recordingModeSetting.activity);
            // The device comes from the camera screen currently shown, not from the task's own
            // fields.
            CameraDevice cameraDevice = BaseCameraActivity.currentDevice;
            AccountManager accountManager = AccountManager.instance;
            boolean hasFreeSpace = AppUtils.hasFreeSpace;
            StringBuilder s = new StringBuilder();
            StringJoin.appendAll(s, cameraDevice.serverAddress, "/sendcameratask?action=", "getconfig", "&uid=");
            // The getconfig GET runs on the io scheduler with no subscriber callbacks, so its
            // outcome is not checked here.
            androidx.recyclerview.widget.RequestObservables.request(
                    "GET",
                    s.append(cameraDevice.deviceId).append("&token=").append(accountManager.authToken).toString(),
                    null,
                    null,
                    null
            ).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void invoke(Object obj) {
        HttpClient.Event event = (HttpClient.Event) this.owner;
        boolean enabled = this.enabled;
        ((HttpClient) obj).onFlagChanged(event, enabled);
    }
}
