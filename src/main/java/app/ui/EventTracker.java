package app.ui;

import app.poll.HeaderView;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

/**
 * The device list header's right button: steps the view mode from list to grid to tile and back.
 */
public class EventTracker implements HeaderView.RightButtonListener {
    public final ActivityDeviceList activity;

    public EventTracker(ActivityDeviceList activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.setViewMode((activity.viewMode + 1) % 3);
    }
}
