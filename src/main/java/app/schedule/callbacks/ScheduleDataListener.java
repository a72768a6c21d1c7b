package app.schedule.callbacks;

/**
 * The screen that a TimeScheduleAdapter's rows act on.
 */
public interface ScheduleDataListener {
}
