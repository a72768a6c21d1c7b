package app.schedule.model;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One timed entry of a camera schedule: on a weekday (0 is Monday, 6 is Sunday), at a local time
 * ("HH:mm:ss"), the setting of a category ("r" recording, "a" alerts, "trigger_type",
 * "alarm_state") is set to value. For "trigger_type" the value is the motion source (0 software,
 * 1 camera, 2 both); for the others 1 starts and 0 stops.
 */
public class ScheduleEntry implements Serializable, Cloneable {
    public String id;
    public int day;
    public String localTime = "00:00:00";
    public String category = "r";
    public int value;
    public int repeat;

    public static final int[] DAY_NAMES = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

    public static String getDayName(int day) {
        return AppUtils.getLocalizedString(PelvilorApplication.appContext, DAY_NAMES[day]);
    }

    public static ScheduleEntry fromJson(JSONObject json) {
        ScheduleEntry entry = new ScheduleEntry();
        entry.id = json.optString("id", null);
        entry.day = json.optInt("day");
        entry.setLocalTime(json.optString("localtime", "00:00:00"));
        entry.category = json.optString("category", "r");
        entry.value = json.optInt("value");
        entry.repeat = json.optInt("repeat", 1);
        return entry;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("day", day)
                .put("localtime", localTime)
                .put("category", category)
                .put("value", value)
                .put("repeat", repeat);
    }

    /** The time as shown in lists, "HH:mm". */
    public String getTime() {
        return localTime.length() > 5 ? localTime.substring(0, 5) : localTime;
    }

    /** Takes "HH:mm" or "HH:mm:ss". */
    public void setTime(String time) {
        setLocalTime(time);
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String time) {
        localTime = time.length() == 5 ? time + ":00" : time;
    }

    /** The label of the value, as shown in lists. */
    public String getAction() {
        int label;
        if ("trigger_type".equals(category)) {
            label = value == 1 ? R.string.hikvision_basic_event_detection
                    : value == 2 ? R.string.hikvision_and_software_detection : R.string.software_motion_detection;
        } else {
            label = value == 1 ? R.string.start : R.string.stop;
        }
        return AppUtils.getLocalizedString(PelvilorApplication.appContext, label);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    @Override
    public ScheduleEntry clone() {
        try {
            return (ScheduleEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
