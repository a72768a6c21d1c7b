/*
 * Offers live video quality as a choice row and pushes a selection to the camera. Picking an
 * option first writes the new boolean to the camera's own preferences, then sends the choice to
 * the account server as a PATCH. If the server returns a failure status, LiveQualityCallback
 * restores the old value. The request runs on an io thread and reports on the main thread, and its
 * subscription is kept in the activity's disposables.
 */
package app.settings;

import app.ui.BaseCameraActivity;

import app.account.AccountManager;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.CameraSettingsManager;
import app.session.AccountInfo;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.control.ActivityCallbacks;
import app.device.control.CallbackDispatcher;
import app.service.ServiceLocator;
import app.util.AppUtils;

public class LiveQualitySetting extends ChoiceSetting {


    public LiveQualitySetting(ActivitySettingsNew activity) {
        super(activity);
    }

    @Override
    public ActivitySettingsNew.SettingRow buildSetting() {
        String title = AppUtils.getLocalizedString(activity, R.string.live_quality);
        // buildSetting runs inside BaseSetting's constructor, before ChoiceSetting's field
        // initializers, so this field still reads 0 here and not the default of 3.
        int currentValue = this.currentValue;
        String[] liveQualityLabels = ActivitySettingsNew.liveQualityLabels;
        Object[]  liveQualityValues = ActivitySettingsNew.liveQualityValues;
        int        flags     = 6;
        AccountInfo accountInfo = (AccountInfo) ServiceLocator.getInstance();
        // If the service locator has no instance, this throws NullPointerException and the row is
        // never created.
        Objects.requireNonNull(accountInfo);
        String     info      = AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.live_quality_info);

        return activity.createRowWithSubtitle(title, currentValue, "LiveVideoQuality", liveQualityLabels, liveQualityValues, flags, info);
    }


    /** return a new LiveQualitySetting bound to this new activity */
    @Override
    public ChoiceSetting createCopy(ActivitySettingsNew act) {
        return new LiveQualitySetting(act);
    }



    @Override
    public boolean onItemChecked(CheckBox item, int value) {
        // A JSONException while building the body returns false; the preference has already been
        // written by then.
        try {
            return persistLiveQuality(item, value);
        } catch (JSONException e) {
            return false;
        }
    }

    /** Saves the live quality choice locally and sends it to the camera config */
    public final boolean persistLiveQuality(CheckBox widget, int index) throws JSONException {
         CameraDevice camera = BaseCameraActivity.currentDevice;

        // determine old state before override
        boolean prevQuality = camera.isLiveVideoQuality();

        // switch live quality setting
        boolean quality = (index == 1);
        SharedPreferences prefs = CameraSettingsManager.prefsFor(camera);
        // The new value is written before the server answers; LiveQualityCallback rewrites
        // prevQuality if the response status is not a success.
        prefs.edit().putBoolean("LiveVideoQuality", quality).commit();

        AccountManager accountManager = AccountManager.instance;
        // Read again from the same static field as camera, so both refer to the same device unless
        // it changes in between.
        CameraDevice currentCam = BaseCameraActivity.currentDevice;

        // The value is re-read from the camera and sent as a string, e.g. {"mainstream_live":"1"},
        // not as a number.
        String json = new JSONObject()
                .put("mainstream_live", Integer.toString(camera.isLiveVideoQuality() ? 1 : 0))
                .toString();

        // The path ends in "/config/" with no key segment, so the setting name travels only in the
        // body.
        String url = String.format(
                "%s/camera/%s/%s/config/",
                accountManager.authenticatorUrl,
                currentCam.getDeviceBaseId(),
                currentCam.host,
                "mainstream_live"
        );

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type",   "application/json");
        headers.put("Content-Length", Integer.toString(json.getBytes().length));
        headers.put("Authorization",  "AppToken " + accountManager.authToken);

        ApiClient.Request request = new ApiClient.Request("PATCH", url, null, json, headers);
        Observable<ApiClient.Response> future = request.toFuture();

        Observable<ApiClient.Response> observable = future.doOnSubscribe(
                new CallbackDispatcher(this, 21)
        );

        ActivityCallbacks onComplete = new ActivityCallbacks(this, 12);
        Action emptyAction = Functions.EMPTY_ACTION;
        // Given the camera and prevQuality, so a rollback targets the camera that was edited, with
        // its earlier value.
        Consumer<ApiClient.Response> onSuccess = new LiveQualityCallback(this, camera, prevQuality);

        Disposable disposable = observable
                .doOnComplete(onComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, Functions.ON_ERROR_MISSING, emptyAction);

        activity.disposables.add(disposable);

        // Return whether the checkbox is checked
        return widget.isChecked();
    }
}
