/*
 * Offers NVR mode as a choice row and sends a chosen mode to the account server. A selection first
 * sets the current camera's mode in memory, then sends it as a form-encoded PUT carrying an
 * api-version header. CameraConfigTask receives the response on the main thread, together with the
 * camera and its previous mode. The request runs on an io thread and is tracked in the activity's
 * disposables.
 */
package app.settings;

import app.playback.callbacks.CameraConfigTask;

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

import crashlytics.CrashlyticsHandler;
import callbacks.SetupAction;
import app.service.ServiceLocator;
import app.util.AppUtils;

public class NvrModeSetting extends ChoiceSetting {

    public NvrModeSetting(ActivitySettingsNew activity) {
        super(activity);
    }
    @Override
    public ActivitySettingsNew.SettingRow buildSetting() {
        // Runs from BaseSetting's constructor before ChoiceSetting's initializers, so currentValue
        // is passed as 0, not 3.
        return activity.createRowWithSubtitle(
                AppUtils.getLocalizedString(activity, R.string.video_quality),
                currentValue,
                "NVRMode",
                ActivitySettingsNew.nvrLabels,
                ActivitySettingsNew.nvrValues,
                6,
                ServiceLocator.getInstance().getVideoQualityInfo()
        );
    }
    /** return a new NvrModeSetting bound to this new activity */
    @Override
    public ChoiceSetting createCopy(ActivitySettingsNew act) {
        return new NvrModeSetting(act);
    }

    @Override
    public boolean onItemChecked(CheckBox item, int value) {
        // The camera is read from the static current device, so the request targets whichever
        // device is current at selection time.
        CameraDevice camera = BaseCameraActivity.currentDevice;

        // determine old state before override
        int prevMode= camera.getNvrMode();

        // switch NVR mode
        Integer newMode = (Integer) ActivitySettingsNew.pendingValues[value];

        // newMode comes from pendingValues at the chosen index and is applied before the request
        // is sent; a non-Integer entry throws ClassCastException and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        camera.setNvrMode(newMode);

        AccountManager accountManager = AccountManager.instance;

        // The body is one form pair read back from the camera after the set; for example, mode 2
        // gives "nvrmode=2", whose Content-Length is 9.
        String rawParams = String.format(
                "%s=%s",
                "nvrmode",
                Integer.toString(camera.getNvrMode())
        );
        // This path goes through /simple/ rather than /camera/ and ends with the key, e.g.
        // <authenticatorUrl>/simple/<base id>/<host>/config/nvrmode.
        String url = String.format(
                "%s/simple/%s/%s/config/%s",
                accountManager.authenticatorUrl,
                camera.getDeviceBaseId(),
                camera.host,
                "nvrmode"
        );
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Length", Integer.toString(rawParams.getBytes().length));
        headers.put("Authorization", "AppToken " + accountManager.authToken);
        // Of the requests in these settings, only this one carries an api-version header.
        headers.put("api-version", "2.0.0");

        ApiClient.Request sendingRequest = new ApiClient.Request(
                "PUT",
                url,
                null,
                rawParams,
                headers
        );

        Observable<ApiClient.Response> responseFuture = sendingRequest.toFuture();
        Observable<ApiClient.Response> responseSingle = responseFuture.doOnSubscribe(new CrashlyticsHandler(this, 10));

        SetupAction onComplete = new SetupAction(this, 17);
        Action emptyAction = Functions.EMPTY_ACTION;

        Disposable disposable = responseSingle
                .doOnComplete(onComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new CameraConfigTask(this, camera, prevMode),
                        Functions.ON_ERROR_MISSING,
                        emptyAction
                );

        activity.disposables.add(disposable);

        // Return whether the checkbox is checked
        return item.isChecked();
    }

}
