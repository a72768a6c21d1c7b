/*
 * Background thread that, while TalkbackRecorder.host is set, downloads the pending talkback clip
 * from the logger server to the recorder's output path. When a file arrives and the host is still
 * set, it starts a talkback alert on the host and queues an alert event, unless talkback is
 * disabled. It then hands the file to TalkbackRecorder.playRecording, which may skip it inside its
 * throttle window.
 */
package app.stream;

import app.account.AccountManager;
import app.account.ApiClient;

import android.content.Context;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkbackUploader extends Thread {
    public final Context context;

    public TalkbackUploader(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        if (TalkbackRecorder.host != null) {
            LoginSession session = LoginSession.instance;
            String url = session.loggerServer + "/gettalkbackaudio?uid=" + session.userId + "&token=" + AccountManager.instance.authToken;
            File file = ApiClient.downloadFile(url, TalkbackRecorder.getOutputPath());
            // The host is checked again after the download, because it can change while the
            // download runs.
            if (file != null && TalkbackRecorder.host != null) {
                if (!ActivityCamera.talkbackDisabled) {
                    //log file
                    long id = System.currentTimeMillis() / 1000L;
                    ((ActivityCamera) (TalkbackRecorder.host)).startAlert(id, "talkback");
                    JSONObject event = MetadataUploader.instance.eventBuilder.newEvent("alert");
                    TimeZone zone = TimeZone.getDefault();
                    try {
                        // The value object gets the type, the id in epoch seconds, the zone offset
                        // and zone id, a start marker and the record-on-motion flag. For example,
                        // an offset of 19800000 ms at that instant becomes 5.5.
                        JSONObject value = event.getJSONObject("value");
                        value.put("t", "talkback");
                        value.put("id", id);
                        // time zone offset in hours
                        value.put("tz", zone.getOffset(id * 1000L) / 3.6E06);
                        value.put("loc", zone.getID());
                        value.put("e", "start");
                        value.put("smx", "0");
                        value.put("hasvideo", 0);
                        value.toString(2);
                        value.put("rom", ActivityCamera.recordOnMotion);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    MetadataUploader.instance.queueEvent(event, true);
                }
                //play file
                TalkbackRecorder.playRecording(context, file);
            }
        }
    }
}
