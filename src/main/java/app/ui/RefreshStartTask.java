/*
 * Begins a refresh of the stream screen: sets the refreshing flag, hides the no recordings
 * overlay, shows the recordings container and, unless silent, shows the pull-to-refresh spinner.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;

/**
 * Marks the stream screen as refreshing and shows the refresh indicator unless silent.
 */
public class RefreshStartTask implements Runnable {
    private final ActivityCoverFlowStream stream;
    private final boolean silent;

    public RefreshStartTask(ActivityCoverFlowStream stream, boolean silent) {
        this.stream = stream;
        this.silent = silent;
    }

    @Override public void run() {
        try {
            // Without a swipe refresh layout the task returns before setting refreshing, so the
            // screen is not marked as refreshing.
            if (stream.swipeRefreshLayout == null)
                return;
            int zeroValue = ActivityCoverFlowStream.zeroValue;
            stream.refreshing = true;
            ActivityCoverFlowStream.setNoRecordingsVisibility(stream, View.GONE, Color.GRAY);
            if (stream.recordingsContainer != null) {
                stream.recordingsContainer.setVisibility(View.VISIBLE);
            }
            // A silent refresh still sets refreshing and hides the overlay; only the spinner is
            // skipped.
            if (!silent)
                stream.swipeRefreshLayout.setRefreshing(true);
        } catch (Exception e) {
            int zeroValue = ActivityCoverFlowStream.zeroValue;
            e.toString();
        }
    }
}
