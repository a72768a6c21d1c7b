/*
 * Callback interface that receives the picker view and the chosen hour and minute;
 * TimePickerFragment casts its activity to this type, so that activity must implement it.
 */
package app.schedule.dialogs;

import android.view.View;

public interface TimeSetListener {
  void onTimeSelected(View view, int hour, int minute);
}
