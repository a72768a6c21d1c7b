package app.schedule.requests;

import app.schedule.model.ScheduleEntry;
import app.schedule.model.ScheduleParser;

import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a camera's entries of one category to every day: the server gives each day the
 * entries' times and values, for this camera and for the other devices listed.
 */
public class ApplyToAllThread extends Thread {
    public final ApiRequest request;
    public final List<ScheduleEntry> entries;
    public final String deviceId;
    public final List<String> otherDeviceIds;
    public final SchedulingFilters.CategoryFilter filter;

    public ApplyToAllThread(ApiRequest request, List<ScheduleEntry> entries, String deviceId,
                            List<String> otherDeviceIds, SchedulingFilters.CategoryFilter filter) {
        this.request = request;
        this.entries = entries;
        this.deviceId = deviceId;
        this.otherDeviceIds = otherDeviceIds;
        this.filter = filter;
    }

    @Override
    public void run() {
        try {
            JSONArray deviceIds = new JSONArray().put(deviceId);
            for (String id : otherDeviceIds) {
                deviceIds.put(id);
            }
            JSONObject body = new JSONObject()
                    .put("category", filter.toString())
                    .put("deviceIds", deviceIds)
                    .put("schedules", ScheduleParser.toJsonArray(entries));
            request.send("POST", "/applyToAll", null, body);
        } catch (JSONException e) {
            request.fail(e);
        }
    }
}
