/*
 * When a public clip is ready, hides the thumbnail, the progress bar and the seek bar controller.
 * It then finishes the pending view tracker with a showframe lap, marks it started and sends it.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;

import app.account.EventTimer;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public class PublicClipPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ActivityPublicClipFlow flow;
    public PublicClipPreparedListener(ActivityPublicClipFlow activity) {this.flow = activity;}

    @Override
    public void onPrepared(MediaPlayer mp) {
        flow.thumbnailView.setVisibility(View.GONE);
        flow.videoProgressBar.setVisibility(View.GONE);
        flow.seekBarController.hide();

        final EventTimer viewTracker = flow.viewTracker;
        if(viewTracker != null) {
            viewTracker.lap("showframe");
            viewTracker.started = true;
            viewTracker.send();
            // With the field set to null, a later prepare cannot send the same tracker a second
            // time.
            flow.viewTracker = null;
        }
    }
}
