/*
 * Acts on the result of the login probe started by DeviceProbeThread. A rejected login shows one
 * of two messages, sends a setup event, clears the stored password and posts a UI task. An
 * accepted login copies the recorder info onto the device, then requests the recorder's video
 * input channels through a digest HTTP client wrapped in RecorderSetup.
 */
package app.evvinor.ui;

import com.pelvilor.manythingviewer.R;

import org.json.JSONObject;

import app.account.AnalyticsLogger;
import app.login.LoginCallback;
import app.device.CameraDevice;
import app.device.control.ChannelStatusCallbacks;
import app.playback.callbacks.DeferredUiTask;
import app.playback.callbacks.MultiTask;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.RecorderSetup;

public class HikvisionLoginCallback implements LoginCallback {

    public final AddViaIpFragment fragment;
    public final CameraDevice device;

    public HikvisionLoginCallback(AddViaIpFragment fragment, CameraDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onLoginResult(boolean b, boolean valid, boolean invalidCredentials, JSONObject dvrInfo) {
        // When valid is false, invalidCredentials chooses between the wrong-credentials message
        // and the not-activated message. The first argument is not read.
        if (!valid) { // no match on given creds
            if (invalidCredentials) {
                AnalyticsLogger.logPopup("add_ca_add_ip_invalid_creds_p");
                fragment.showTitledMessage(fragment.getString(R.string.credentials_not_accepted), fragment.getString(R.string.please_check_username_password), 1);
                fragment.getCaActivity().sendSetupEvent("add_ip_invalid_credentials", device, null);
            } else {
                AnalyticsLogger.logPopup("add_ca_add_ip_activate_dvr_p");
                fragment.showMessage(fragment.getString(R.string.please_activate_dvr), 1);
                fragment.getCaActivity().sendSetupEvent("add_ip_not_activated", device, null);
            }
            // After this, the device object holds no password, so any later attempt with it must
            // supply credentials again.
            device.password = null;
            fragment.getCaActivity().runOnUiThread(new DeferredUiTask(this, 7));
        } else { // we got a match on creds, cool.
            // Recorder info is applied before the client and the setup object are built from this
            // device.
            device.applyDeviceInfo(dvrInfo);

            MultiTask finalTask = new MultiTask(fragment, device, 8);

            DigestHttpClient client = new DigestHttpClient(device);
            // The 2000 ms timeout and HTTP/1.0 are set on this client before the channel query
            // below is sent through it.
            client.timeout = 2000;
            client.protocol = "HTTP/1.0";

            RecorderSetup recorderSetup = new RecorderSetup(client, device);

            // The channel reply goes to ChannelStatusCallbacks, which is given finalTask, a
            // MultiTask with code 8, along with code 7.
            ChannelStatusCallbacks channelStatusCallback = new ChannelStatusCallbacks(recorderSetup, finalTask, 7);
            recorderSetup.client.sendWithBody("GET", "/ISAPI/System/Video/inputs/channels", null, null, channelStatusCallback);

            // The connected event is sent right after the request is issued, without waiting for
            // the reply.
            fragment.getCaActivity().sendSetupEvent("add_ip_connected", device, null);

        }
    }

    @Override
    public void onLoginCancelled() {}
}
