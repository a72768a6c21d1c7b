package app.schedule.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes schedule entries as the server and the local cache hold them: an object whose
 * "result" is an array of entries.
 */
public final class ScheduleParser {

    private ScheduleParser() {
    }

    /**
     * @return the entries under "result", or null when the text is empty or not such an object
     */
    public static List<ScheduleEntry> parse(String response) {
        try {
            JSONArray array = new JSONObject(response).getJSONArray("result");
            List<ScheduleEntry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                entries.add(ScheduleEntry.fromJson(array.getJSONObject(i)));
            }
            return entries;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the entries as a JSON array text, or null if one cannot be written
     */
    public static String toJson(List<ScheduleEntry> entries) {
        try {
            return toJsonArray(entries).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray toJsonArray(List<ScheduleEntry> entries) throws JSONException {
        JSONArray array = new JSONArray();
        for (ScheduleEntry entry : entries) {
            array.put(entry.toJson());
        }
        return array;
    }
}
