/*
 * Switches the stream screen to its not live state. When an event timer exists, it records a lap
 * with the selected camera's status text; it then sets the stream status to notlive and swaps the
 * live indicator for the not live one.
 */
package app.ui;

import android.view.View;

import app.account.CameraDevice;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

public class SetNotLiveTask implements Runnable {
    private final ActivityCoverFlowStream stream;

    public SetNotLiveTask(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        if (stream.eventTimer != null) {
            stream.eventTimer.lap(CameraDevice.statusToText(AppHolder.selectedCamera.statusCode));
        }
        stream.setStreamStatus("notlive");
        stream.liveIndicator.setVisibility(View.GONE);
        stream.notLiveIndicator.setVisibility(View.VISIBLE);
    }
}
