package app.schedule.requests;

import app.schedule.model.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Saves an edited entry. replaceQuery is "localtimeToReplace=&lt;old time&gt;" when the entry's value
 * or time changed, so the server replaces the entry at the old time; an empty one sends no query.
 */
public class UpdateScheduleThread extends Thread {
    public final ApiRequest request;
    public final ScheduleEntry entry;
    public final String replaceQuery;

    public UpdateScheduleThread(ApiRequest request, ScheduleEntry entry, String replaceQuery) {
        this.request = request;
        this.entry = entry;
        this.replaceQuery = replaceQuery;
    }

    @Override
    public void run() {
        List<NameValuePair> query = null;
        if (!replaceQuery.isEmpty()) {
            String[] pair = replaceQuery.split("=", 2);
            query = new ArrayList<>();
            query.add(new BasicNameValuePair(pair[0], pair[1]));
        }
        try {
            request.send("PUT", "", query, entry.toJson());
        } catch (JSONException e) {
            request.fail(e);
        }
    }
}
