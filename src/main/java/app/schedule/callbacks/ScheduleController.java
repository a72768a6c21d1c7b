/*
 * Marker interface that adds no members to the scheduling filter contract.
 */
package app.schedule.callbacks;

import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;

public interface ScheduleController extends SchedulingFilters {
}
