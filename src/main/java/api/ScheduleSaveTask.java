package api;

import app.schedule.model.ScheduleEntry;
import app.schedule.model.ScheduleParser;
import app.schedule.requests.ApiRequest;

import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds several entries of one category at once.
 */
public class ScheduleSaveTask extends Thread {
    public final ApiRequest request;
    public final SchedulingFilters.CategoryFilter filter;
    public final List<ScheduleEntry> entries;

    public ScheduleSaveTask(ApiRequest request, SchedulingFilters.CategoryFilter filter, List<ScheduleEntry> entries) {
        this.request = request;
        this.filter = filter;
        this.entries = entries;
    }

    @Override
    public void run() {
        try {
            JSONObject body = new JSONObject()
                    .put("category", filter.toString())
                    .put("schedules", ScheduleParser.toJsonArray(entries));
            request.send("POST", "/batch", null, body);
        } catch (JSONException e) {
            request.fail(e);
        }
    }
}
