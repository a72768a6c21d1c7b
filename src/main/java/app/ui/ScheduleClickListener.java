/*
 * Opens the day scheduling screen for the settings activity's current device. A click shows a
 * dialog and starts a schedule fetch filtered by trigger type. When the schedules arrive, the
 * dialog is dismissed and the activity is started with category filter key 2. A failure shows an
 * error dialog with the reported message.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.schedule.model.ScheduleEntry;
import app.schedule.callbacks.ScheduleView;

import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;
import com.pelvilor.manythingviewer.Activities.Scheduling.DaySchedulingActivity;
import com.pelvilor.manythingviewer.Activities.Scheduling.ScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters.CategoryFilter;
import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.Map;

public class ScheduleClickListener implements View.OnClickListener {

    public final ActivitySettingsNew settingsActivity;

    public ScheduleClickListener(ActivitySettingsNew asn) {
        this.settingsActivity = asn;
    }

    /**
     * Open Schedule Activity
     */
    @Override
    public void onClick(View v) {
        // The dialog stays up until showSchedules dismisses it or showError shows another.
        settingsActivity.showDialog("", "", 3);
        ScheduleManager scheduleManager = new ScheduleManager(new ScheduleView() {

            @Override
            public void showMessage(String string) {

            }

            @Override
            public void showSchedules(Map<Integer, List<ScheduleEntry>> categorizedSchedules) {
                // The fetched schedules are not passed on; the new activity receives only the
                // filter key.
                settingsActivity.dismissDialog();

                settingsActivity.startActivity(new Intent(settingsActivity, DaySchedulingActivity.class)
                        .putExtra("categoryFilterKey", 2)
                );
            }

            @Override
            public void hideProgress() {

            }

            @Override
            public void showError(String string) {
                settingsActivity.showDialog(settingsActivity.getString(R.string.error), string, 0);
            }

            @Override
            public void refreshView() {

            }
        }, settingsActivity.currentDevice, CategoryFilter.CATEGORY_FILTER_TRIGGER_TYPE);
        // The callbacks above fire only once this fetch reports back.
        scheduleManager.fetchSchedules();
    }
}
