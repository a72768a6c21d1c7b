package hikvision.setup;

import app.stream.MetadataUploader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a leftover user that the recorder did not delete; the user cleanup goes on either way.
 */
public class DeleteUserCallback implements ResponseHandler {
    public final RecorderSetup setup;
    public final int userId;

    public DeleteUserCallback(RecorderSetup setup, int userId) {
        this.setup = setup;
        this.userId = userId;
    }

    @Override
    public void onResponse(String response) {
        if (setup.isOkResponse(response)) {
            return;
        }
        JSONObject report = new JSONObject();
        try {
            report.put("error", String.format("[IPC][%s] delete user %s failed", setup.sessionId, userId));
            report.put("response", response);
        } catch (JSONException e) {
            e.toString();
        }
        MetadataUploader metadataUploader = MetadataUploader.instance;
        metadataUploader.queueEvent(metadataUploader.eventBuilder.settingsEvent("recorder_setup_error", report), true);
    }
}
