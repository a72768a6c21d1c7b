package app.rules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's alert rule list: a JSON array of objects with "id" and the string arrays
 * "present_cameras", "present_groups", "absent_cameras" and "absent_groups". A missing array
 * gives an empty list.
 */
public final class RuleListParser {

    private RuleListParser() {
    }

    public static ArrayList<AlertRule> parse(String body) throws JSONException {
        JSONArray array = new JSONArray(body);
        ArrayList<AlertRule> rules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            AlertRule rule = new AlertRule();
            rule.id = json.optString("id", null);
            readStrings(json.optJSONArray("present_cameras"), rule.presentCameras);
            readStrings(json.optJSONArray("present_groups"), rule.presentGroups);
            readStrings(json.optJSONArray("absent_cameras"), rule.absentCameras);
            readStrings(json.optJSONArray("absent_groups"), rule.absentGroups);
            rules.add(rule);
        }
        return rules;
    }

    private static void readStrings(JSONArray array, ArrayList<String> into) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            into.add(array.getString(i));
        }
    }
}
