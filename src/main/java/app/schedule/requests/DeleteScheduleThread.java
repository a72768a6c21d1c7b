package app.schedule.requests;

import app.schedule.model.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Deletes the entry of the same category, day and local time from the camera's schedule.
 */
public class DeleteScheduleThread extends Thread {
    public final ApiRequest request;
    public final ScheduleEntry entry;

    public DeleteScheduleThread(ApiRequest request, ScheduleEntry entry) {
        this.request = request;
        this.entry = entry;
    }

    @Override
    public void run() {
        List<NameValuePair> query = new ArrayList<>();
        query.add(new BasicNameValuePair("category", entry.getCategory()));
        query.add(new BasicNameValuePair("days", Integer.toString(entry.getDay())));
        query.add(new BasicNameValuePair("localtime", entry.getLocalTime()));
        request.send("DELETE", "", query, null);
    }
}
