/*
 * Drives the add-by-IP flow from device shadow updates. While active, each refresh looks up the
 * recorder's shadow and sorts its authentication into needs-activation, rejected credentials,
 * pending, or authenticated. Each failure shows the matching error, dismisses progress, publishes
 * a removal message for the recorder's shadow key, releases activationSemaphore so the waiting
 * thread ends early, and clears active. When authenticated with channels, the shadow is applied
 * and the recorder uploaded once, guarded by channelsSent. active starts false, so nothing happens
 * until it is set, and recorder must be non-null by then.
 */
package app.dvr;

import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;

import app.device.CameraDevice;
import app.playback.callbacks.MultiTask;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import shadow.IotShadowManager;
import shadow.ShadowMessages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDvrPresenter extends DevicePresenterBase<AddDvrView> {

    public CameraDevice recorder;
    /**
     * Used by ActivationWaitThread as its log tag.
     */
    public final String simpleName = AddDvrPresenter.class.getSimpleName();
    /**
     * volatile so that writes from one thread are seen by shadow callbacks and the waiting thread.
     */
    public volatile boolean active = false;
    public volatile boolean channelsSent = false;
    /**
     * Starts with zero permits. Each release lets the pending tryAcquire in ActivationWaitThread
     * succeed, which skips its 30-second timeout action.
     */
    public final Semaphore activationSemaphore = new Semaphore(0);

    public AddDvrPresenter(AddDvrView view, DevicePresenter base) {
        super(view, base);
    }

    @Override
    public void onStart() {refreshDevice();
    }

    @Override
    public void onStop() {
        // Released before the superclass stops, so a waiting thread finishes when the screen
        // stops.
        activationSemaphore.release();
        super.onStop();
    }

    @Override
    public void onShadowUpdate(String deviceKey, AwsIotShadow.Device device) {
        // Checked before touching recorder, which may not be set while inactive.
        if(!active) {
            return;
        }

        // Only updates for this recorder's shadow key trigger a refresh.
        if (deviceKey.equals(recorder.shadowKeyText)) {
            refreshDevice();
        }
    }

    public final void refreshDevice() {
        if (!active) {
            return;
        }

        AwsIotShadow.Device freshShadow = ((IotShadowManager) getHost()).getShadow().findDevice(recorder);
        // Stored even when null, so the recorder never keeps a stale shadow.
        recorder.shadowDevice = freshShadow;

        if(freshShadow == null) {
            String hostname = recorder.hostname;
            String.format("Couldn't find device shadow for %s", hostname);
            return;
        }

        AwsIotShadow.Authentication auth = freshShadow.getAuthentication();

        if (auth == null) {
            return;
        }

        // needsActivation is a Boolean. Null means unknown and falls through to the credential
        // checks.
        if(auth.needsActivation() != null && auth.needsActivation()) {
            this.view.showNeedsActivationError();
            this.getCallback().logSetup("add_ip_not_activated", this.recorder);

            view.dismissProgressDialog();

            // saveRecorder publishes a removal message for the recorder's shadow key.
            saveRecorder(recorder);
            activationSemaphore.release();
            // Clearing active makes later shadow updates do nothing. The no-channels path clears
            // it too.
            active = false;
            return;
        }

        // Only an explicit false counts as rejected. retryCount grows by one for each rejection
        // seen.
        if(auth.getAuthenticated() != null && !auth.getAuthenticated()) {
            recorder.retryCount++;
            this.view.showInvalidCredentialsError();
            saveRecorder(recorder);
            this.getCallback().logSetup("add_ip_invalid_credentials", this.recorder);

            view.dismissProgressDialog();
            activationSemaphore.release();
            active = false;
            return;
        }

        // Null means authentication is still pending, so the code waits for the next shadow
        // update. The false case has already returned above.
        if (auth.getAuthenticated() == null || !auth.getAuthenticated()) {
            return;
        }

        // When info is null, this block is skipped but "add_ip_connected" is still logged below.
        if (active && freshShadow.getInfo() != null) {
            AwsIotShadow.Device shadowDevice = freshShadow;

            // A null or empty channel map is treated as no channels. This branch does not return,
            // so the connected event is logged after it.
            if(shadowDevice.getChannels() == null || shadowDevice.getChannels().size() < 1) {
                activationSemaphore.release();
                view.dismissProgressDialog();
                view.showNoChannelsError();
                saveRecorder(recorder);
                this.getCallback().logAction("add_ip_no_channels_found");
                active = false;
            } else if(!channelsSent) {
                // Set before uploading so that later shadow updates do not upload the recorder
                // again.
                this.channelsSent = true;

                CameraDevice.applyShadow(shadowDevice,
                        recorder,
                        this.getDevice());

                JSONArray channels = new JSONArray();

                // Only the channel keys are sent. For example, keys "1" and "2" produce ["1","2"].
                for(String channel : shadowDevice.getChannels().keySet()) {
                    channels.put(channel);
                }

                try {

                    JSONObject data = new JSONObject();
                    data.put("channels",channels);

                    // A JSONException here only drops the analytics event; the upload below still
                    // runs.
                    this.getCallback().logDeviceEvent("add_ip_found_channels", this.recorder, data);

                } catch (JSONException e) {
                    e.toString();
                }

                List<CameraDevice> recorders = new ArrayList<>();
                recorders.add(this.recorder);

                // The MultiTask receives the channel array and code 9.
                CameraDevice.uploadDevices(recorders, new MultiTask(this, channels, 9));
            }
        }

        // Reached on every refresh that passes the pending checks, including the no-channels case
        // and refreshes after channels were already sent.
        this.getCallback().logSetup("add_ip_connected", this.recorder);
    }

    public void saveRecorder(CameraDevice uploadingRecorder) {
        // Publishes a removal for the given recorder's shadow key through the host and callback.
        ShadowMessages.publishDeviceRemoval(uploadingRecorder.shadowKeyText, getHost(), getCallback());
    }

    public final String stripSpaces(String input) {
        return input.replaceAll(" ", "");
    }
}
