/*
 * Builds the analytics on/off row. When the switch changes, it sends the new state for the current
 * device to the account server as a JSON PUT. The request runs on an io thread, and the main
 * thread hands its result to AnalyticsCallback. The subscription is added to the activity's
 * disposables so that it is cleared with the activity.
 */
package app.settings;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;

import android.widget.CompoundButton;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import app.device.control.EventRelay;
import crashlytics.CrashlyticsHandler;
import app.util.AppUtils;

public class AnalyticsSetting extends BaseSetting {

    public AnalyticsSetting(ActivitySettingsNew activity) {
        super(activity);
    }

    @Override
    public ActivitySettingsNew.SettingRow buildSetting() {
        return activity.createRow(
                AppUtils.getLocalizedString(activity, R.string.analytics),
                1,
                "analytics_enabled",
                null,
                null,
                0
        );
    }

    @Override
    public boolean onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The camera is read from the static current device at toggle time, so that device must
        // already be set when the switch can change.
        CameraDevice camera = BaseCameraActivity.currentDevice;
        final boolean enabled = isChecked;

        AccountManager accountManager = AccountManager.instance;
        // A fixed literal instead of a JSON builder: turning on sends {"enabled": true} (17 bytes)
        // and turning off sends {"enabled": false} (18 bytes).
        String jsonToSend = enabled ? "{\"enabled\": true}" : "{\"enabled\": false}";
        String configUrl = String.format("%s/camera/%s/%s/config/analytics",
                accountManager.authenticatorUrl,
                camera.getDeviceBaseId(), camera.host);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The length counts bytes in the platform default charset; the body is plain ASCII, so it
        // equals the string length.
        headers.put("Content-Length", Integer.toString(jsonToSend.getBytes().length));
        headers.put("Authorization", "AppToken " + accountManager.authToken);

        ApiClient.Request apiRequest = new ApiClient.Request("PUT", configUrl, null, jsonToSend, headers);
        Observable<ApiClient.Response> responseFuture = apiRequest.toFuture();

        Observable<ApiClient.Response> responseObservable = responseFuture.doOnSubscribe(new EventRelay(this, 18));

        CrashlyticsHandler onComplete = new CrashlyticsHandler(this, 9);
        Action emptyAction = Functions.EMPTY_ACTION;
        // The camera and requested state are captured here, so the callback edits this camera's
        // config even if the current device changes before the answer arrives.
        Consumer<ApiClient.Response> onSuccess = new AnalyticsCallback(this, camera, enabled);

        Disposable disposable = responseObservable.doOnComplete(onComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, Functions.ON_ERROR_MISSING, emptyAction);

        activity.disposables.add(disposable);

        // Returns true at once, before the server answers; the outcome is handled only in
        // AnalyticsCallback.
        return true;
    }
}
