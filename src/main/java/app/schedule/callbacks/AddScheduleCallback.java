/*
 * Handles the server reply to adding one schedule entry. On success it appends the entry given at
 * construction to the manager's list for the selected day and shows a localized saved message. On
 * failure it shows the error text on the manager's view.
 */
package app.schedule.callbacks;

import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import org.json.JSONObject;

import app.schedule.model.ScheduleEntry;
import api.ResponseCallback;

public class AddScheduleCallback implements ResponseCallback {
    public final EditableScheduleManager activity;
    public final ScheduleEntry schedule;

    public AddScheduleCallback(EditableScheduleManager activity, ScheduleEntry schedule) {
        this.activity = activity;
        this.schedule = schedule;
    }

    @Override
    public void onSuccess(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        String TAG = activity.tag;
        jsonObject.toString();

        // This relies on schedulesByDay already holding a list for selectedDay. Otherwise get
        // returns null and the add throws.
        activity.schedulesByDay.get(activity.selectedDay).add(schedule);
        activity.view.showMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.event_has_been_saved));
    }

    @Override
    public void onFailure(String s) {
        this.activity.view.showError(s);
    }
}
