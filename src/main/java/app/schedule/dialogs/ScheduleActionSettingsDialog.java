/*
 * Dialog fragment that offers two mutually exclusive radio choices, start and stop, plus ok and
 * cancel holders. onCreateView sets the typefaces, dims the ok holder, clears both radios and only
 * then attaches the shared checkedListener. That listener keeps at most one radio checked, sets
 * changed and brightens the ok holder. The title depends on the "category" argument, so the
 * fragment must have an arguments bundle.
 */
package app.schedule.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;
import app.alertrules.SwitchClickListener;
import app.evvinor.ui.ActionClickListener;
import app.util.AppUtils;

public class ScheduleActionSettingsDialog extends DialogFragment {

  public static final int DEFAULT_VALUE = 0;

  public RadioButton startRadio;
  public RadioButton stopRadio;

  /**
   * Becomes true on the first check change that reaches checkedListener; nothing in this class
   * resets it.
   */
  public boolean changed;

  /**
   * This holder is a field because checkedListener changes its alpha after onCreateView has
   * returned.
   */
  public LinearLayout okButtonHolder;

  public CompoundButton.OnCheckedChangeListener checkedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Both listeners are detached before any setChecked(false) call. Example: with stop
          // checked, a tap on start runs this method for start; if stop were still listening,
          // unchecking it would call back with stop as buttonView and uncheck start again.
          startRadio.setOnCheckedChangeListener(null);
          stopRadio.setOnCheckedChangeListener(null);
          if (buttonView.getId() == R.id.startCheckBox) {
            // Only the radio that was not clicked is cleared, so at most one of the pair stays
            // checked.
            stopRadio.setChecked(false);
          } else if (buttonView.getId() == R.id.stopCheckBox) {
            startRadio.setChecked(false);
          }
          changed = true;
          // Full opacity replaces the 0.2 alpha set in onCreateView to show that a choice was
          // made; alpha changes only the look, and the holder's click listener is attached in both
          // states.
          okButtonHolder.setAlpha(1f);
          // Reattaching the listener lets the next user click on either radio reach this method
          // again.
          startRadio.setOnCheckedChangeListener(checkedListener);
          stopRadio.setOnCheckedChangeListener(checkedListener);
        }
      };

  /**
   * Built at fragment construction with this fragment and a fixed code, then attached to the ok
   * holder in onCreateView.
   */
  public View.OnClickListener okClickListener =
      new ActionClickListener(
          this,
          7);

  public View.OnClickListener cancelClickListener =
      new SwitchClickListener(
          this,
          7);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.layout_dialog_box_scheduling_action_settings, container, false);

    TextView title = (TextView) view.findViewById(androidx.core.R.id.title);

    TextView startText = (TextView) view.findViewById(R.id.startText);
    TextView stopText = (TextView) view.findViewById(R.id.stopText);

    TextView cancelButton = view.findViewById(R.id.cancelButton);

    TextView okButton = (TextView) view.findViewById(R.id.okButton);

    LinearLayout cancelButtonHolder = (LinearLayout) view.findViewById(R.id.cancelButtonHolder);
    okButtonHolder = (LinearLayout) view.findViewById(R.id.okButtonHolder);

    title.setTypeface(AppUtils.getTypefaceForStyle(2));

    startText.setTypeface(AppUtils.getTypefaceForStyle(0));
    stopText.setTypeface(AppUtils.getTypefaceForStyle(0));
    okButton.setTypeface(AppUtils.getTypefaceForStyle(0));
    cancelButton.setTypeface(AppUtils.getTypefaceForStyle(0));

    okButtonHolder.setOnClickListener(okClickListener);
    okButtonHolder.setAlpha(0.2f);
    cancelButtonHolder.setOnClickListener(cancelClickListener);

    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The radio fields must be assigned before checkedListener can run, because the listener
    // dereferences both of them.
    startRadio = (RadioButton) view.findViewById(R.id.startCheckBox);
    stopRadio = (RadioButton) view.findViewById(R.id.stopCheckBox);


    // Both radios are cleared before the listener is attached, so this setup does not fire
    // checkedListener and changed stays false until the user picks.
    startRadio.setChecked(false);
    stopRadio.setChecked(false);

    startRadio.setOnCheckedChangeListener(checkedListener);
    stopRadio.setOnCheckedChangeListener(checkedListener);

    // The value "r" selects the camera_schedule title; any other value and a missing key both fall
    // back to add_new_schedule_entry.
    String category = getArguments().getString("category");
    if(category != null) {
      if(category.equals("r")) {
        title.setText(getString(R.string.camera_schedule));
      }else {
        title.setText(getString(R.string.add_new_schedule_entry));
      }
    }else {
      title.setText(getString(R.string.add_new_schedule_entry));
    }

    return view;
  }
}
