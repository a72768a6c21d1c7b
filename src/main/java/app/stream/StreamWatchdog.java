package app.stream;

import android.os.AsyncTask;

import app.camera.tasks.CameraService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the phone camera's live stream while a live view is requested. SecondTicker checks it
 * every second; a stream that has had packets waiting on STALL_CHECKS checks in a row is stalled.
 * A stall is reported, and the report asks for a restart, which SecondTicker carries out. The
 * statics are the stream figures that the session stop event reports.
 */
public class StreamWatchdog {
    public static final int STALL_CHECKS = 10;
    public static long lastRestartTime = 0;
    public static long lastStreamError = 0;
    public static int streamErrorCount = 0;

    public volatile boolean restartRequested = false;
    public int stalledChecks = 0;

    /** True once the stream has been stalled for STALL_CHECKS checks in a row. */
    public boolean check(CameraService service) {
        if (service.isQueueing()) {
            stalledChecks++;
        } else {
            stalledChecks = 0;
        }
        return stalledChecks >= STALL_CHECKS;
    }

    public void reset() {
        stalledChecks = 0;
    }

    /** Records a stream that failed to start. */
    public static void onStreamError() {
        streamErrorCount++;
        lastStreamError = System.currentTimeMillis();
    }

    /** Queues a stream_stalled event and then asks for the restart. */
    public class ReportTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            MetadataUploader uploader = MetadataUploader.instance;
            JSONObject event = uploader.eventBuilder.newEvent("stream");
            try {
                event.getJSONObject("value").put("action", "stream_stalled");
            } catch (JSONException e) {
                e.getMessage();
            }
            uploader.queueEvent(event, false);
            restartRequested = true;
            return null;
        }
    }
}
