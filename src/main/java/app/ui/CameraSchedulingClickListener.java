/*
 * Opens the day-scheduling screen for camera schedules once a schedule fetch for the current
 * device succeeds. A click shows a dialog on the settings activity. It then passes a ScheduleView
 * callback to a ScheduleManager built with the camera category filter. On success the dialog is
 * dismissed and DaySchedulingActivity starts with category key 0. On error a second dialog shows
 * the message.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.ScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;
import com.pelvilor.manythingviewer.R;

import app.schedule.callbacks.ScheduleView;
import app.schedule.model.ScheduleEntry;

import java.util.List;
import java.util.Map;

public class CameraSchedulingClickListener implements View.OnClickListener {
    public final ActivitySettingsNew settings;
    public CameraSchedulingClickListener(ActivitySettingsNew settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // This dialog stays up while the fetch runs, and showSchedules dismisses it.
        settings.showDialog("", "", 3);
        ScheduleView callbackEx = new ScheduleView() {
            @Override
            public void showError(String message) {
                settings.showDialog(settings.getString(R.string.error), message, 0);
            }

            @Override
            public void showMessage(String message) {
            }

            @Override
            public void showSchedules(Map<Integer, List<ScheduleEntry>> result) {
                settings.dismissDialog();
                Intent intent = new Intent(settings, DaySchedulingActivity.class);
                // The fetched map is not forwarded; only the category key 0 goes with the intent,
                // so the next screen works from that key alone.
                intent.putExtra("categoryFilterKey", 0);
                settings.startActivity(intent);
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void refreshView() {
            }
        };

        // Starts the fetch for the device held in BaseCameraActivity.currentDevice, restricted to
        // the camera category; the callback above receives the outcome.
        new ScheduleManager(callbackEx, BaseCameraActivity.currentDevice, SchedulingFilters.CategoryFilter.CATEGORY_FILTER_CAMERA).fetchSchedules();
    }
}
