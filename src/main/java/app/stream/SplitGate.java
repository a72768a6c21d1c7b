/*
 * Decides when a stream should split, using a clock held in static fields so that all instances
 * share it, plus the queue size from CameraService. A normal split needs more than 3 minutes since
 * the last reset and a queue under 50. A fail-safe split fires past 6 minutes or above 250 queued
 * items. Each split resets the clock. The nested posters send a session report and a split report
 * to the server from AsyncTask background threads and swallow any failure.
 */
package app.stream;

import android.os.AsyncTask;

import app.account.AccountManager;
import app.account.ApiClient;
import app.camera.tasks.CameraService;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

public class SplitGate {
    public static final String logTag = SplitGate.class.getSimpleName();
    public static long lastResetTime = System.currentTimeMillis();
    public static long splitCount = 0;
    /**
     * Held per instance, unlike the static clock fields, and set only by the fail-safe branch.
     */
    public boolean limited = false;
    public static long lastSplitTime = 0;
    public static long prevTime = 0;

    public final void resetClock() {
        lastResetTime = System.currentTimeMillis();
    }

    public boolean shouldSplit(CameraService cameraService) {
        int min = 60*1000;
        int timeout = 3*min; //3*minute
        int timeLimit = 6*min; //6*minute
        int queueLimit = 250;
        // Both gates measure from the same lastResetTime, so past 6 minutes both are true and the
        // fail-safe branch wins.
        boolean pauseSplit = System.currentTimeMillis() - lastResetTime > timeout;
        boolean failSafeSplit = System.currentTimeMillis() - lastResetTime > timeLimit;
        int queueSize = 0;
        // Without a service the queue counts as empty, so only the time gates apply.
        if(cameraService != null) queueSize = cameraService.getQueueSize();

        if(!failSafeSplit && queueSize <= queueLimit) {
            // Example: 4 minutes since the reset with a queue of 30 splits and resets the clock.
            // The same time with a queue of 80 waits.
            if(pauseSplit && queueSize < 50) {
                //time gate passed
                resetClock();
                return true;
            } else {
                //time gate failed
                return false;
            }
        } else {
            //fail safe activated
            limited = true;
            resetClock();
            // Example: a queue of 300 at 1 minute stamps lastSplitTime and increments splitCount.
            // A split forced by passing 6 minutes changes neither.
            if(!failSafeSplit) {
                lastSplitTime = System.currentTimeMillis();
                splitCount++;
            }
            return true;
        }

    }
    public class SessionPoster extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String[] info = (String[]) params;
            try {
                // The query carries the session id, a Timestamp from
                // MetadataUploader.millisToSeconds of the current time, and the user id, and is
                // posted to the session's stream host.
                String param1 = "?SessionID=" + ActivityCamera.sessionId;
                String param2 = "&Timestamp=" + MetadataUploader.millisToSeconds(System.currentTimeMillis());
                LoginSession session = LoginSession.instance;
                String param3 = "&Username=" + session.userId;
                String param = param1 + param2 + param3;
                ApiClient.requestBody("https://" + session.streamUrl + "/session" + param, null, "POST", new String());
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }

    public class SplitStreamPoster extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String[] info = (String[]) params;
            try {
                LoginSession session = LoginSession.instance;
                String param1 = "?uid=" + session.userId;
                // Unlike SessionPoster, this sends the time in raw milliseconds plus the auth
                // token, as a GET to the logger server.
                String param2 = "&time=" + System.currentTimeMillis();
                String param3 = "&token=" + AccountManager.instance.authToken;
                String param = param1 + param2 + param3;
                ApiClient.requestBody(session.loggerServer + "/splitstream" + param, null, "GET", new String());
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }
}
