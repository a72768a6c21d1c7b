/*
 * Ends a refresh of the stream screen and is the counterpart of the refresh start task. When the
 * selected camera's calendar data is marked dirty, it clears the mark and rebuilds the calendar's
 * state with the screen's minimum and maximum dates. It then stops the pull-to-refresh spinner,
 * shows the recordings container, sets the no recordings overlay from the recording list, and
 * finally clears the refreshing flag.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;

/**
 * Finishes a refresh of the stream screen: updates the calendar if needed, hides the refresh
 * indicator and shows or hides the no recordings overlay.
 */
public class RefreshFinishTask implements Runnable {
    private final ActivityCoverFlowStream stream;

    public RefreshFinishTask(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void run() {
        try {
            if (stream.calendarView != null) {
                if (BaseCameraActivity.selectedCamera.calendarDirty) {
                    // Clearing the dirty mark first makes the calendar update happen once per
                    // change.
                    BaseCameraActivity.selectedCamera.calendarDirty = false;
                    stream.calendarView.t.s();
                    MaterialCalendarView.f_2 state = stream.calendarView.P;
                    MaterialCalendarView.g_2 task =
                            stream.calendarView.new g_2(state, null);
                    task.d = stream.getMinimumDate();
                    task.e = stream.getMaximumDate();
                    task.a();
                }
            }
            if (stream.swipeRefreshLayout != null)
                stream.swipeRefreshLayout.setRefreshing(false);
            if (stream.recordingsContainer != null) {
                stream.recordingsContainer.setVisibility(View.VISIBLE);
            }
            // A null list leaves the overlay as it is, and a non-empty list hides it. An empty
            // list shows it unless the camera's statusCode is 2.
            if ((ArrayList) BaseCameraActivity.selectedCamera.recordings != null) {
                if (((ArrayList) BaseCameraActivity.selectedCamera.recordings).size() > 0) {
                    ActivityCoverFlowStream.setNoRecordingsVisibility(stream, View.GONE, Color.GRAY);
                } else  {
                    if (BaseCameraActivity.selectedCamera.statusCode != 2) {
                        ActivityCoverFlowStream.setNoRecordingsVisibility(stream, View.VISIBLE, Color.GRAY);
                    }
                }
            }
            // Any exception above skips this step, so refreshing stays true.
            stream.refreshing = false;
        } catch (Exception e) {
            int zeroValue = ActivityCoverFlowStream.zeroValue;
            e.toString();
        }
    }

}
