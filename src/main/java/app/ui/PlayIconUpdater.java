/*
 * Puts the public clip screen into its stopped state. It shows the thumbnail and a play button
 * whose icon is the replay or play image depending on replay, and hides the pause button, replay
 * button, progress bar and seek bar.
 */
package app.ui;

import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

/**
 * Shows the play or replay button and hides the other playback controls.
 */
public class PlayIconUpdater implements Runnable {

    private final boolean replay;
    private final ActivityPublicClipFlow flow;

    public PlayIconUpdater(ActivityPublicClipFlow flow, boolean replay) {
        this.flow = flow;
        this.replay = replay;
    }

    @Override public void run() {
        // An exception at any step is swallowed, and the steps after it are skipped.
        try {

            flow.thumbnailView.setVisibility(View.VISIBLE);
            flow.playButton.setImageResource(replay ? R.drawable.replayiconshadow : R.drawable.playiconshadow);
            flow.playButton.setVisibility(View.VISIBLE);
            flow.pauseButton.setVisibility(View.GONE);
            flow.replayButton.setVisibility(View.GONE);
            flow.videoProgressBar.setVisibility(View.GONE);
            flow.seekBarController.hide();
        } catch (Exception e) {
            int zeroValue = ActivityPublicClipFlow.zeroValue;
            e.toString();
        }
    }
}
