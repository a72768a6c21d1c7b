package app.devices2;

import app.account.AccountManager;
import app.account.AnalyticsLogger;
import app.account.ApiClient;
import app.account.CameraDevice;
import app.account.PopupDialogFragment;
import app.devicesettings.DeviceListPresenter;
import app.devicesettings.DeviceSettingsRepository;
import app.devicesettings.SettingsFinalizer;
import app.devicesettings.SettingsMapper;
import app.service.ServiceLocator;
import app.device.control.ChannelStatusCallbacks;
import app.device.control.EventDatabaseLoader;
import app.requests.SettingsRequest;
import app.session.AccountInfo;
import app.playback.callbacks.MultiTask;
import app.ui.AppHolder;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to turn HDMI output on or off, then sends the new setting. Demo accounts only get
 * the demo dialog.
 */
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

        if (!accountInfo.isFullAccount())
        {
            AppUtils.showDemoAccountDialog(this.owner.activity);
            return;
        }

        AnalyticsLogger.logButtonClick("device_list_hdmi_b");
        final String cameraDeviceId = this.device.deviceId;
        // deviceId must contain a '.', or substring throws here.
        cameraDeviceId.substring(0, cameraDeviceId.indexOf("."));
        cameraDeviceId.substring(cameraDeviceId.indexOf(".") + 1, cameraDeviceId.length());

        String title, message;
        // The dialog text describes the opposite of the current state, since that is what
        // confirming will do.
        if (!device.hdmiOn)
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
                // Only choice 0 acts, and only for devices whose subscribed flag is false.
                if (which == 0 && !HdmiToggleClickListener.this.device.subscribed)
                {
                    final AppHolder activity = HdmiToggleClickListener.this.owner.activity;
                    // The settings request needs a DeviceListPresenter host, and other hosts send
                    // nothing.
                    if (activity instanceof DeviceListPresenter)
                    {
                        final SettingsRequest settingsRequest = new SettingsRequest(new DeviceSettingsRepository(AccountManager.instance), (DeviceListPresenter) HdmiToggleClickListener.this.owner.activity, HdmiToggleClickListener.this.owner.activity.disposables, HdmiToggleClickListener.this.owner.activity.getEventTracker());
                        // These are the args
                        final CameraDevice device = HdmiToggleClickListener.this.device;

                        final JSONObject parameters = new JSONObject();
                        try
                        {
                            // Inverts the current state: 1 turns output on and 0 turns it off. The
                            // sent body is then, for example, {"hdmi_enabled":1}.
                            parameters.put("hdmi_enabled", !device.hdmiOn ? 1 : 0);
                        }
                        catch (JSONException e)
                        {
                            // put with a literal key and an int value cannot throw here, but the
                            // checked exception still has to be handled.
                            throw new RuntimeException(e);
                        }

                        ic.a_2 bag = (ic.a_2) settingsRequest.disposables;
                        DeviceSettingsRepository repo = (DeviceSettingsRepository) settingsRequest.repository;

                        // The device settings are sent as this JSON text.
                        final String settings = parameters.toString();

                        hc.b_2<ApiClient.Response> request = repo.updateSettings(device, settings).a().j(uc.a_2.b).d(new SettingsMapper(settingsRequest, device, 0));

                        ChannelStatusCallbacks getChannelCallback = new ChannelStatusCallbacks(settingsRequest, device, 10);

                        kc.b_2<Object> targetDefault = mc.a_2.c;
                        kc.a_2 onDefaultComplete = mc.a_2.b;

                        bag.a(request.c(targetDefault, targetDefault, getChannelCallback, onDefaultComplete)
                                .c(targetDefault, new SettingsFinalizer(settingsRequest, device, 0), onDefaultComplete, onDefaultComplete)
                                .f(gc.b_2.a())
                                .h(new MultiTask(device, settingsRequest, 12), new EventDatabaseLoader(settingsRequest, device, 9), onDefaultComplete));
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
