/*
 * Time picker dialog whose title always stays empty: it hands its arguments to TimePickerDialog,
 * and every setTitle call passes null upward, whatever text is given.
 */
package app.schedule.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;

public class NoTitleTimePickerDialog extends TimePickerDialog {

  public NoTitleTimePickerDialog(TimePickerFragment fragment, Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
    super(context, listener, hourOfDay, minute, is24HourView);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(null);
  }
}
