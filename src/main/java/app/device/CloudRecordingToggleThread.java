/*
 * Turns a camera's cloud recording on or off away from the UI thread, reports the outcome in a
 * dialog and then redraws the cloud icon. ThirdPartyDeviceAdapter.startCloudToggle starts it with
 * the serial and channel split from the device id. The reply text from AppUtils.setCloudRecording
 * decides whether device.audioEnabled changes, and that flag alone picks the icon drawn
 * afterwards.
 */
package app.device;

import android.view.View;
import android.widget.ImageView;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

public class CloudRecordingToggleThread extends Thread {
    public final String deviceId;
    public final String channelId;
    public final boolean enableRecording;
    public final ThirdPartyDeviceAdapter adapter;
    public final CameraDevice device;
    public final View cloudIcon;

    public CloudRecordingToggleThread(ThirdPartyDeviceAdapter adapter, String serial, String channel, boolean enable, CameraDevice device,View cloudIcon){
        this.adapter = adapter;
        this.deviceId = serial;
        this.channelId = channel;
        this.enableRecording = enable;
        this.device = device;
        this.cloudIcon =cloudIcon;
    }

    @Override
    public void run() {
        String result = AppUtils.setCloudRecording(deviceId,channelId,enableRecording);

        // Replies are matched by substring, ignoring case. The disabled test must come before the
        // enabled one, because "disabled" also contains "enabled". A success reply that mentions
        // neither leaves audioEnabled unchanged.
        if (result.toLowerCase().contains("success")){
            if (result.toLowerCase().contains("disabled")){
                device.audioEnabled = false;
                adapter.activity.showDialog(null, AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_recording_successfully_disabled), 10);
            }else if (result.toLowerCase().contains("enabled")){
                device.audioEnabled = true;
                adapter.activity.showDialog(null, AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_recording_successfully_enabled), 10);
            }
        }else{
            // A failure reply without "limit reached" shows no dialog, and the icon is still
            // redrawn from the unchanged flag.
            if (result.toLowerCase().contains("limit reached")){
                // The wording depends on the plan's maxDevices. With 0, the plural capped text has
                // %s replaced by 0 and a contact-installer hint is added. With 1, the singular
                // text is used. Any other count, e.g. 3, gives the plural text with %s replaced by
                // 3 plus the enable hint.
                if (AccountManager.instance.subscription.maxDevices == 0){
                    adapter.activity.showDialog(AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_cameras).replace("%s", Integer.toString(AccountManager.instance.subscription.maxDevices))+ " " + AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.contact_installer_cloud_recording), 10);
                }else if (AccountManager.instance.subscription.maxDevices == 1){
                    adapter.activity.showDialog(AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_camera) + " " + AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.to_enable_cloud_recording), 10);
                }else{
                    adapter.activity.showDialog(AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.cloud_limit_reached), AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.plan_is_capped_cameras).replace("%s", Integer.toString(AccountManager.instance.subscription.maxDevices))+ " " + AppUtils.getLocalizedString(adapter.activity.getBaseContext(), R.string.to_enable_cloud_recording), 10);
                }
            }
        }

        // The icon is a view, so it is changed on the UI thread. It shows the filled cloud when
        // audioEnabled is true after the call.
        adapter.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device.audioEnabled){
                    ((ImageView)cloudIcon).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_filled_grey));
                }else {
                    ((ImageView)cloudIcon).setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.cloud_grey));

                }
            }
        });
    }
}
