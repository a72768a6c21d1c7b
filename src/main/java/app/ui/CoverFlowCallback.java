/*
 * Reacts to camera settings callbacks by posting a StreamSetupRunnable to the stream activity's UI
 * thread. This puts stream setup on the main thread whichever thread reports. Both callbacks do
 * the same thing and ignore the success flag.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.StreamSetupRunnable;

import app.account.CameraSettingsManager;

public class CoverFlowCallback implements CameraSettingsManager.SettingsListener {
    public final ActivityCoverFlowStream stream;
    public CoverFlowCallback(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void onSettingsReady() {
        stream.runOnUiThread(new StreamSetupRunnable(stream));
    }

    @Override
    public void onSettingsResult(boolean success) {
        stream.runOnUiThread(new StreamSetupRunnable(stream));
    }
}
