package app.install;

import app.device.CameraDevice;
import app.dvr.SetupListener;
import app.stream.MetadataUploader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One install of a recorder, run on its own thread by start(). Status text and progress go to the
 * listener: progress is a fraction of the bar, 0.95 marks success, -1.0 an error naming the
 * device and -1.1 an error whose message was given as the status.
 */
public abstract class InstallSession extends Thread {

    /**
     * Receives the device-info outcome of a recorder probe.
     */
    public interface Listener {
        void loadDeviceSupport(boolean ok, boolean authenticated, boolean activated, JSONObject info);
    }

    /**
     * Receives the channel counts of a recorder: the total and the connected ones.
     */
    public interface SetupStep {
        void setDisplaySize(boolean valid, int total, int connected);
    }

    public final CameraDevice device;
    public DvrInstallConfig config;
    public SetupListener listener;
    public int sessionId;
    /** The cameras registered for the recorder's channels, by channel id. */
    public final Map<String, CameraDevice> cameras = new LinkedHashMap<>();
    /** Ids of the channels that have video or a connected camera. */
    public final List<String> channelIds = new ArrayList<>();

    public InstallSession(CameraDevice device) {
        this.device = device;
        this.sessionId = (int) (System.currentTimeMillis() % 100000);
    }

    @Override
    public void run() {
        startInstall();
    }

    public abstract void startInstall();

    public abstract String buildDeviceId(JSONObject deviceInfo);

    public abstract void configureRecorder();

    public abstract void waitForDevice(CameraDevice camera);

    public void setStatus(String status) {
        if (listener != null) {
            listener.onInstallStatus(status);
        }
    }

    public void setProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * Ends the install with the error screen that names the device, after reporting the error.
     */
    public void reportError(String error) {
        JSONObject report = new JSONObject();
        try {
            report.put("error", String.format("[IPC][%s] %s", sessionId, error));
            report.put("name", device.name);
        } catch (JSONException e) {
            e.toString();
        }
        MetadataUploader uploader = MetadataUploader.instance;
        uploader.queueEvent(uploader.eventBuilder.settingsEvent("recorder_setup_failed", report), true);
        setProgress(-1.0f);
    }

    /**
     * Ends the install showing message as the status under the error title.
     */
    public void finishWithMessage(String message) {
        setStatus(message);
        setProgress(-1.1f);
    }
}
