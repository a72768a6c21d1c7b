/*
 * Callback interface that reports a changed ScheduleEntry together with its position.
 */
package app.schedule.dialogs;

import app.schedule.model.ScheduleEntry;

public interface ItemChangeListener {
  void onItemChanged(ScheduleEntry schedule, int position);
}
