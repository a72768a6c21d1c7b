/*
 * Marker interface that adds nothing beyond the schedule view contract.
 */
package app.schedule.callbacks;

public interface ScheduleScreen extends ScheduleView {
}
