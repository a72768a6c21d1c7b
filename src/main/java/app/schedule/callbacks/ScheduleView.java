/*
 * Screen contract used by the schedule managers and response handlers: show messages and errors,
 * show a full per-day schedule map, refresh, and hide progress.
 */
package app.schedule.callbacks;

import java.util.List;
import java.util.Map;

import app.schedule.model.ScheduleEntry;

public interface ScheduleView {
   void refreshView();
   void showMessage(String message);
   void showError(String error);
   void showSchedules(Map<Integer, List<ScheduleEntry>> schedules);
   void hideProgress();
}
