/*
 * Runnable that returns the event flow screen to its idle look. It shows the thumbnail and hides
 * the video, puts a play or replay icon on the play button, hides the pause, replay and progress
 * views, and shows the seek bar controller. Any exception while changing the views is swallowed.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.R;

public class EventFlowPlaybackStateUpdater implements Runnable {

    public final ActivityEventFlow flow;
    public final boolean replay;

    public EventFlowPlaybackStateUpdater(ActivityEventFlow miniPlayer, boolean isReplay) {
        this.flow = miniPlayer;
        this.replay = isReplay;
    }

    @Override
    public void run() {
        try {
            flow.thumbnailImage.setVisibility(View.VISIBLE);
            flow.videoView.setVisibility(View.GONE);
            flow.playButton.setImageResource(replay ? R.drawable.replayiconshadow : R.drawable.playiconshadow);
            flow.playButton.setVisibility(View.VISIBLE);
            flow.pauseButton.setVisibility(View.GONE);
            flow.replayButton.setVisibility(View.GONE);

            flow.progressBar.setVisibility(View.GONE);
            flow.seekBarController.show();

        } catch (Exception e) {
            e.toString();
        }
    }
}
