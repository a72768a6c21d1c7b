/*
 * Offers the recording mode as a choice row backed by the stored RecordOnMotionEnabled boolean,
 * and sends it to the account server as a JSON PUT. A selection reads that stored boolean, turns
 * it into a mode string and sends it. The response goes to SettingsUpdateTask on the main thread,
 * together with the boolean that was sent. The request runs on an io thread and is tracked in the
 * activity's disposables.
 */
package app.settings;

import app.playback.callbacks.SettingsUpdateTask;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;

import android.widget.CheckBox;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.control.ActivityCallbacks;
import app.device.control.EventRelay;
import app.util.AppUtils;

public class RecordingModeSetting extends ChoiceSetting {

    public RecordingModeSetting(ActivitySettingsNew activity) {
        super(activity);
    }

    @Override
    public ActivitySettingsNew.SettingRow buildSetting() {
        // Called from BaseSetting's constructor before ChoiceSetting's initializers, so
        // currentValue is 0 here.
        ActivitySettingsNew.SettingRow item = activity.createRow(
                AppUtils.getLocalizedString(activity, R.string.recording_mode),
                currentValue,
                "RecordOnMotionEnabled",
                ActivitySettingsNew.recordModeLabels,
                ActivitySettingsNew.recordModeValues,
                6
        );

        // When no value is stored yet, true is persisted on the first build.
        if (item.getCurrentValueObject() == null) {
            item.persistValue(item.key, true);
        }

        return item;
    }

    @Override
    public ChoiceSetting createCopy(ActivitySettingsNew act) {
        return new RecordingModeSetting(act);
    }

    @Override
    public boolean onItemChecked(CheckBox widget, int value) {
        // A JSONException while building the body returns false, and nothing is sent.
        try {
            return updateRecordingMode(widget);
        } catch (JSONException e) {
            return false;
        }
    }

    public final boolean updateRecordingMode(CheckBox widget) throws JSONException {
        // The selected index is not passed in; the mode comes from the value the row already
        // stores. A stored non-Boolean throws ClassCastException, and null throws
        // NullPointerException.
        boolean isChecked = (Boolean) this.setting.getCurrentValueObject();

        AccountManager accountManager = AccountManager.instance;
         // Below, true is sent as {"mode":"continuous"} and false as {"mode":"rom"}.
         CameraDevice camera = BaseCameraActivity.currentDevice;
        // Send JSON content
        String jsonPayload = new JSONObject()
                .put("mode", isChecked ? "continuous" : "rom")
                .toString();

        // Build the URL
        String url = String.format("%s/camera/%s/%s/config/%s",
                accountManager.authenticatorUrl,
                camera.getDeviceBaseId(),
                camera.host,
                "recordingmode");

        // The URL resolves to <authenticatorUrl>/camera/<base id>/<host>/config/recordingmode;
        // Content-Length is 21 for {"mode":"continuous"} and 14 for {"mode":"rom"}.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Content-Length", Integer.toString(jsonPayload.getBytes().length));
        headers.put("Authorization", "AppToken " + accountManager.authToken);

        ApiClient.Request request = new ApiClient.Request(
                "PUT",
                url,
                null,
                jsonPayload,
                headers
        );

        Observable<ApiClient.Response> future = request.toFuture()
                .doOnSubscribe(new ActivityCallbacks(this, 13));

        EventRelay onComplete = new EventRelay(this, 19);
        Action emptyAction = Functions.EMPTY_ACTION;

        Disposable disposable = future
                .doOnComplete(onComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new SettingsUpdateTask(this, isChecked),
                        Functions.ON_ERROR_MISSING,
                        emptyAction
                );

        activity.disposables.add(disposable);

        // Returns the widget's state right away; the server's result arrives later through
        // SettingsUpdateTask.
        return widget.isChecked();
    }



}
