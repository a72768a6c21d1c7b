/*
 * Orders schedule entries by time of day. It compares the "HH:MM" strings as whole numbers after
 * removing their colons.
 */
package app.schedule.callbacks;

import java.util.Comparator;

import com.pelvilor.manythingviewer.Activities.Scheduling.EditableScheduleManager;

import app.schedule.model.ScheduleEntry;

/**
* Order schedules by time in day
*/
public class ScheduleTimeComparator implements Comparator {
    public ScheduleTimeComparator(EditableScheduleManager editableScheduleManager) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        ScheduleEntry first = (ScheduleEntry) o1;
        ScheduleEntry second = (ScheduleEntry) o2;
        // For example, "09:30" becomes 930 and "14:05" becomes 1405, giving a negative result.
        // Both fields must be two digits for this order to hold, and any text that is not a digit
        // makes parseInt throw.
        return Integer.parseInt(first.getTime().replaceAll(":", "")) - Integer.parseInt(second.getTime().replaceAll(":", ""));
    }
}
