/*
 * Toggles the calendar popup on click: it is dismissed when it exists and is showing, and shown in
 * every other case, including when no popup has been created yet.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.View;

final class ActivityCoverFlowStream$40
        implements View.OnClickListener {
    final ActivityCoverFlowStream stream;

    ActivityCoverFlowStream$40(ActivityCoverFlowStream activityCoverFlowStream) {
        this.stream = activityCoverFlowStream;
    }

    @Override
    public final void onClick(View view) {
        if (this.stream.calendarPopup != null) {
            if (this.stream.calendarPopup.isShowing()) {
                this.stream.dismissCalendarPopup();
            } else {
                this.stream.showCalendarPopup();
            }
        } else {
            this.stream.showCalendarPopup();
        }
    }
}
