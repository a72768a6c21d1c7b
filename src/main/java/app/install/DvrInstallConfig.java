package app.install;

import app.device.AccountRegisterThread;
import app.device.CameraDevice;
import app.device.LoginThread;
import app.dvr.SetupListener;
import app.stream.MetadataUploader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user entered to add a recorder (address, port, credentials), the recorder found there
 * and the install session that sets it up. The screens of the add flow share one instance.
 */
public class DvrInstallConfig {

    public SetupListener listener;
    public String host;
    public int port;
    public String username;
    public String password;
    public CameraDevice device;
    public InstallSession session;
    public boolean activated;

    public DvrInstallConfig(SetupListener listener) {
        this.listener = listener;
    }

    /**
     * Reports how the recorder check ended ("success", "unsupported", "not_activated",
     * "unauthenticated").
     */
    public void reportResult(String result) {
        JSONObject value = new JSONObject();
        try {
            value.put("result", result);
            value.put("model", device.model2);
            value.put("identifier", device.ipAddress);
        } catch (JSONException e) {
            e.toString();
        }
        MetadataUploader uploader = MetadataUploader.instance;
        uploader.queueEvent(uploader.eventBuilder.settingsEvent("recorder_support_check", value), true);
    }

    /**
     * Registers a camera in the account for each channel that has none yet (register, then
     * login), prepares its settings, then configures the recorder again. Runs on the calling
     * thread and blocks until every channel is registered.
     */
    public void fetchAccountInfo() {
        for (String channelId : session.channelIds) {
            if (session.cameras.containsKey(channelId)) {
                continue;
            }
            final CameraDevice camera = device.copyDevice(device);
            camera.channel = Integer.parseInt(channelId);
            camera.name = device.name + " " + channelId;
            camera.longSerial = device.longSerial + "-" + channelId;
            camera.phoneId = camera.longSerial;
            final JSONObject[] answer = new JSONObject[1];
            CameraDevice.JsonCallback keep = new CameraDevice.JsonCallback() {
                @Override
                public void onResult(JSONObject json) {
                    answer[0] = json;
                }
            };
            AccountRegisterThread register = new AccountRegisterThread(camera, false, keep);
            register.start();
            try {
                register.join();
            } catch (InterruptedException e) {
                e.toString();
            }
            JSONObject registered = answer[0] == null ? null : answer[0].optJSONObject("result");
            if (registered == null || !registered.optString("uid").contains(".")) {
                session.reportError("no response from /register: " + answer[0]);
                return;
            }
            camera.uid = registered.optString("uid");
            camera.deviceId = camera.uid;
            camera.sessionId = camera.uid.split("\\.")[1];
            camera.brand = registered.optString("authenticator").replace("https://", "");
            answer[0] = null;
            LoginThread login = new LoginThread(camera, keep);
            login.start();
            try {
                login.join();
            } catch (InterruptedException e) {
                e.toString();
            }
            JSONObject loggedIn = answer[0] == null ? null : answer[0].optJSONObject("result");
            if (loggedIn == null) {
                session.reportError("no response from /login: " + answer[0]);
                return;
            }
            camera.group = loggedIn.optString("apiKey");
            camera.streamName = loggedIn.optString("streamname");
            camera.wowzaUrl = loggedIn.optString("wowza");
            camera.logger = loggedIn.optString("logger");
            session.waitForDevice(camera);
            session.cameras.put(channelId, camera);
        }
        session.configureRecorder();
    }
}
