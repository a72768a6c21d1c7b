package app.schedule.callbacks;

import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import java.util.Objects;

import org.json.JSONObject;

import app.schedule.model.ScheduleEntry;
import api.ResponseCallback;

/**
 * Update schedule entry in memory.
 */
public class SaveScheduleCallback implements ResponseCallback {
    public final EditableScheduleManager activity;
    public final ScheduleEntry oldSchedule;
    public final ScheduleEntry newSchedule;

    public SaveScheduleCallback(EditableScheduleManager activity, ScheduleEntry oldSchedule, ScheduleEntry newSchedule) {
        this.activity = activity;
        this.oldSchedule = oldSchedule;
        this.newSchedule = newSchedule;
    }

    /**
     * Copies day, time, value and id into the old entry in place, so lists holding that object see
     * the change. If either entry is null the copy is skipped, but the saved message still shows.
     */
    @Override
    public void onSuccess(Object result) {
        // The result must be a JSONObject, or this cast throws.
        JSONObject jsonObject = (JSONObject) result;
        String TAG = activity.tag;
        jsonObject.toString();
        EditableScheduleManager activity = this.activity;
        ScheduleEntry schedToSave = oldSchedule;
        ScheduleEntry newSched = newSchedule;
        Objects.requireNonNull(activity);
        if ((schedToSave != null) && (newSched != null))
        {
            schedToSave.setDay(newSched.getDay());
            schedToSave.setTime(newSched.getTime());
            schedToSave.setValue(newSched.getValue());
            schedToSave.setId(newSched.getId());
        }
        this.activity.view.showMessage(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.event_has_been_saved));
    }

    @Override
    public void onFailure(String s) {
        this.activity.view.showError(s);
    }
}
