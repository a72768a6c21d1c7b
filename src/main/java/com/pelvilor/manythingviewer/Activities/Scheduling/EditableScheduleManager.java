package com.pelvilor.manythingviewer.Activities.Scheduling;

import app.account.CameraDevice;

import app.schedule.callbacks.ScheduleController;
import app.schedule.callbacks.ScheduleScreen;

import app.schedule.model.ScheduleEntry;

/** Prepares calls to AccountManager to retrieve, save and edit schedules and show messages on the view. */
public class EditableScheduleManager extends ScheduleManager implements ScheduleController {

    /**
     * beginEdit keeps the entry as original and applies edits to its clone.
     */
    public ScheduleEntry original;
    public int selectedDay;
    public ScheduleEntry edited;

    public EditableScheduleManager(ScheduleScreen view, CameraDevice target, CategoryFilter filter) {
        super(view, target, filter);
    }

    /**
     * @return true if an entry on the selected day has the same time as the given entry and,
     * unless ignoreTime is set, the same value
     */
    public final boolean isDuplicate(ScheduleEntry entry, boolean ignoreTime) {
        // selectedDay must be a key of schedulesByDay; SaveEventsCallback keeps its key.
        for (ScheduleEntry other : schedulesByDay.get(selectedDay)) {
            if (other.getTime().equals(entry.getTime())) {
                // With ignoreTime true, a matching time alone counts as a duplicate.
                if ((other.getValue() == entry.getValue()) || ignoreTime) {
                    return true;
                }
            }
        }
        return false;
    }

    public void beginEdit(ScheduleEntry entry) {
        original = entry;
        edited = entry.clone();
    }
}
