/*
 * Sends player errors as a player_error settings event through a MetadataUploader, at most one
 * every ten seconds.
 */
package app.player;

import app.stream.MetadataUploader;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerErrorReporter {

    public final MetadataUploader owner;
    public long lastReportTime = 0;

    public PlayerErrorReporter(MetadataUploader owner2) {
        this.owner = owner2;
    }

    public void reportError(int code, String message) {
        // With no uploader every error is dropped, which is how the default reporter in
        // BasePlayerController behaves.
        if (this.owner == null) {
            return;
        }
        // lastReportTime starts at 0, so the first error always passes. For example, errors at t,
        // t+4000 and t+10000 ms send only the first and third.
        if (System.currentTimeMillis() - this.lastReportTime >= 10000) {
            this.lastReportTime = System.currentTimeMillis();
            try {
                JSONObject object = new JSONObject();
                object.put("errorCode", code);
                object.put("output", message);
                MetadataUploader metadataUploader = this.owner;
                metadataUploader.queueEvent(metadataUploader.eventBuilder.settingsEvent("player_error", object), true);
            } catch (JSONException e) {
                e.toString();
            }
        }
    }
}
