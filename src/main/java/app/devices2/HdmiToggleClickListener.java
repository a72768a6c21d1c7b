/*
 * Toggles a camera's HDMI output after the user confirms a dialog whose wording depends on the
 * current state. When confirmed, the new value is sent as a JSON settings update through
 * DeviceSettingsRepository on an RxJava chain. The completion, error and result handlers all
 * receive the same DeviceListHolder, and the subscription is added to the activity's disposables.
 */
package app.devices2;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.PopupDialogFragment;
import app.devicesettings.DeviceSettingsRepository;
import app.devicesettings.SettingsFinalizer;
import app.devicesettings.SettingsMapper;
import app.service.ServiceLocator;
import app.device.control.ChannelStatusCallbacks;
import app.device.control.EventDatabaseLoader;
import app.session.AccountInfo;
import app.playback.callbacks.MultiTask;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import devices.DeviceListHolder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import presenter.DeviceListPresenter;

import android.view.View;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HdmiToggleClickListener implements View.OnClickListener
{
    public final DeviceListAdapter owner;
    public final CameraDevice device;

    public HdmiToggleClickListener(final DeviceListAdapter owner, final CameraDevice device)
    {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(final View v)
    {
        final AccountInfo accountInfo = (AccountInfo) ServiceLocator.getAccount();

        // Demo accounts get the demo dialog and no toggle.
        if (!accountInfo.isFullAccount())
        {
            AppUtils.showDemoAccountDialog(this.owner.activity);
            return;
        }

        AnalyticsLogger.logButtonClick("device_list_hdmi_b");
        final String cameraDeviceId = this.device.deviceId;
        cameraDeviceId.substring(0, cameraDeviceId.indexOf("."));
        cameraDeviceId.substring(cameraDeviceId.indexOf(".") + 1, cameraDeviceId.length());

        String title, message;
        // The dialog offers to enable output when it is off and to disable it when it is on.
        if (!device.hdmiEnabled)
        {
            title = AppUtils.getLocalizedString(owner.activity, R.string.enable_hdmi_output_camera);
            message = AppUtils.getLocalizedString(owner.activity, R.string.show_live_local_monitor);
        }
        else
        {
            title = AppUtils.getLocalizedString(owner.activity, R.string.disable_hdmi_output_camera);
            message = AppUtils.getLocalizedString(owner.activity, R.string.stop_live_local_monitor);
        }

        final DeviceListAdapter owner = this.owner;
        owner.activity.showDialogWithListener(title, message, 24, new PopupDialogFragment.DialogCallback()
        {
            @Override
            public void onShown()
            {
            }

            @Override
            public void onResult(final int which)
            {
                // Only dialog result 0 proceeds, and only for a device whose subscribed flag is
                // false.
                if (which == 0 && !HdmiToggleClickListener.this.device.subscribed)
                {
                    final BaseCameraActivity activity = HdmiToggleClickListener.this.owner.activity;
                    // The request is built only when the owning activity is a DeviceListPresenter,
                    // because the holder needs it as its presenter.
                    if (activity instanceof DeviceListPresenter)
                    {
                        // The holder bundles the repository, the presenter, the activity's
                        // CompositeDisposable and its event tracker, and each stage of the chain
                        // below receives it.
                        final DeviceListHolder settingsRequest = new DeviceListHolder(new DeviceSettingsRepository(AccountManager.instance), (DeviceListPresenter) HdmiToggleClickListener.this.owner.activity, HdmiToggleClickListener.this.owner.activity.disposables, HdmiToggleClickListener.this.owner.activity.getEventTracker());
                        // These are the args
                        final CameraDevice device = HdmiToggleClickListener.this.device;

                        final JSONObject parameters = new JSONObject();
                        try
                        {
                            // The value sent is the inverse of the current state: currently off
                            // sends 1, currently on sends 0.
                            parameters.put("hdmi_enabled", !device.hdmiEnabled ? 1 : 0);
                        }
                        catch (JSONException e)
                        {
                            throw new RuntimeException(e);
                        }

                        CompositeDisposable bag = settingsRequest.disposables;
                        DeviceSettingsRepository repo = settingsRequest.repository;

                        final String settings = parameters.toString();

                        // updateSettings returns a single-result source, which is converted to an
                        // Observable, subscribed on the IO scheduler, and mapped through
                        // SettingsMapper.
                        Observable<ApiClient.Response> request = repo.updateSettings(device, settings).toObservable().subscribeOn(Schedulers.io()).map(new SettingsMapper(settingsRequest, device, 0));

                        ChannelStatusCallbacks getChannelCallback = new ChannelStatusCallbacks(settingsRequest, device, 10);

                        // doOnComplete and doOnError sit before observeOn, so they run on the IO
                        // thread, while MultiTask and EventDatabaseLoader receive the result or
                        // error on the main thread. Adding the subscription to the activity's bag
                        // lets the activity dispose of it.
                        bag.add(request.doOnComplete(getChannelCallback)
                                .doOnError(new SettingsFinalizer(settingsRequest, device, 0))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MultiTask(device, settingsRequest, 12), new EventDatabaseLoader(settingsRequest, device, 9)));
                    }
                    else
                    {
                        final int type = DeviceListAdapter.TYPE_DEVICE;
                    }
                }
            }
        });
    }
}
