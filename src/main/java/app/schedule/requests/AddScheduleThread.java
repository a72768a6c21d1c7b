package app.schedule.requests;

import app.schedule.model.ScheduleEntry;

import org.json.JSONException;

/**
 * Adds one entry to the camera's schedule.
 */
public class AddScheduleThread extends Thread {
    public final ApiRequest request;
    public final ScheduleEntry entry;

    public AddScheduleThread(ApiRequest request, ScheduleEntry entry) {
        this.request = request;
        this.entry = entry;
    }

    @Override
    public void run() {
        try {
            request.send("POST", "", null, entry.toJson());
        } catch (JSONException e) {
            request.fail(e);
        }
    }
}
