/*
 * One click listener class serves two buttons of the cover-flow stream screen, chosen by the kind
 * given at construction. Each branch logs its button click first and then changes the activity's
 * panels.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import app.account.AnalyticsLogger;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import java.util.Objects;

/**
 * Kind 0 handles the calendar tab; any other kind is the cancel button for the britetor selection.
 */
public final class CoverFlowCalendarClickListener implements View.OnClickListener {
    /**
     * Fixed at construction and read only by the switch in onClick; 0 is the one special value,
     * and every other value takes the cancel branch.
     */
    public final int kind;
    public final ActivityCoverFlowStream stream;

    public CoverFlowCalendarClickListener(ActivityCoverFlowStream activity, int kind) {
        this.kind = kind;
        this.stream = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ActivityCoverFlowStream activity = this.stream;
                int i = ActivityCoverFlowStream.REQUEST_CODE;
                Objects.requireNonNull(activity);
                AnalyticsLogger.logButtonClick("device_dtls_event_tab_b");
                // Leaves the calendar panel as the only visible one of the four panels before the
                // calendar content is shown.
                activity.calendarPanel.setVisibility(View.VISIBLE);
                activity.listPanel.setVisibility(View.GONE);
                activity.playbackControls.setVisibility(View.GONE);
                activity.summaryPanel.setVisibility(View.GONE);
                activity.showCalendar();
                // The calendar icon is made visible and enabled again each time this tab is
                // opened.
                ImageView imageView = (ImageView) activity.findViewById(R.id.calendar);
                imageView.setVisibility(View.VISIBLE);
                imageView.setEnabled(true);
                activity.refreshFilters();
                // Runs after the filters are refreshed; 0 is View.VISIBLE, so a filter panel
                // already showing is expanded and a hidden one is collapsed.
                if (activity.filterPanel.getVisibility() == 0) {
                    activity.expandFilters();
                    return;
                } else {
                    activity.collapseFilters();
                    return;
                }
            default:
                ActivityCoverFlowStream activity2 = this.stream;
                int i2 = ActivityCoverFlowStream.REQUEST_CODE;
                Objects.requireNonNull(activity2);
                AnalyticsLogger.logButtonClick("britetor_cancel_b");
                // The selection is cleared first, and the filters are refreshed only if the cancel
                // button is still visible (0) after that.
                activity2.clearSelection();
                if (activity2.cancelButton.getVisibility() == 0) {
                    activity2.refreshFilters();
                    return;
                }
                return;
        }
    }
}
