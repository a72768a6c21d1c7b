package app.schedule.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Initial picker values come from the "time" argument in "HH:mm" form
    String time = getArguments().getString("time");
    // A missing argument, a missing colon or non-numeric parts throw here; for example, "7:5"
    // gives 07:05.
    int hour = Integer.parseInt(time.split(":")[0]);
    int min = Integer.parseInt(time.split(":")[1]);

    // Create a new instance of TimePickerDialog and return it
    return new NoTitleTimePickerDialog(this, getActivity(), this, hour, min,
        DateFormat.is24HourFormat(getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    ((TimeSetListener)getActivity()).onTimeSelected(view, hourOfDay, minute);
  }
}
