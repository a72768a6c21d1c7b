/*
 * After a batch save succeeds, rebuilds the per-day lists in the manager's map from the entries
 * held by the save callback. It then shows a localized confirmation. Failure shows the error on
 * the manager's view.
 */
package app.schedule.callbacks;

import com.pelvilor.manythingviewer.Activities.Scheduling.ScheduleManager;
import com.pelvilor.manythingviewer.Activities.Scheduling.SaveEventsCallback;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.schedule.model.ScheduleEntry;
import api.ResponseCallback;

public class GroupSchedulesCallback implements ResponseCallback {
    public final SaveEventsCallback activity;

    public GroupSchedulesCallback(SaveEventsCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        String TAG = activity.manager.tag;
        jsonObject.toString();
        SaveEventsCallback activity = this.activity;
        ScheduleManager manager = activity.manager;
        // Throws at once if the save callback holds no manager.
        Objects.requireNonNull(manager);
        List entries = activity.schedules;
        // Records the days already reset in this pass, so each day in the batch gets a new empty
        // list exactly once before its entries are added. Days not in the batch keep their old
        // lists. For example, entries for days 1, 1 and 3 leave day 1 with two entries and day 3
        // with one.
        ArrayList<Integer> days = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++)
        {
            ScheduleEntry entry = (ScheduleEntry) entries.get(i);
            if (!days.contains(entry.getDay()))
            {
                manager.schedulesByDay.put(entry.getDay(), new ArrayList<>());
                days.add(entry.getDay());
            }
            manager.schedulesByDay.get(entry.getDay()).add(entry);
        }
        this.activity.manager.view.showMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.events_saved));
    }

    @Override
    public void onFailure(String s) {
        this.activity.manager.view.showError(s);
    }
}
