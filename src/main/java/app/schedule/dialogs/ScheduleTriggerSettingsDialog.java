/*
 * Dialog fragment that offers three mutually exclusive radio choices, software, hikvision and
 * combined, plus ok and cancel holders. onCreateView applies the typefaces, sets the ok holder's
 * alpha to 0.2, clears all three radios and then attaches one shared checkedListener. That
 * listener keeps at most one radio checked, sets changed and restores the ok holder to full
 * opacity. The radio fields are only assigned in onCreateView, so the listener must not run before
 * that. The "category" argument chooses the title, so an arguments bundle is required.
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
import app.alertrules.RowClickListener;
import app.ui.ClickHandler;
import app.util.AppUtils;

public class ScheduleTriggerSettingsDialog extends DialogFragment {

  public static final int DEFAULT_VALUE = 0;

  public RadioButton softwareRadio;
  public RadioButton hikvisionRadio;
  public RadioButton combinedRadio;

  /**
   * Becomes true on the first check change that reaches checkedListener and is never reset in this
   * class.
   */
  public boolean changed;

  /**
   * This holder is a field so that checkedListener can raise its alpha after onCreateView has
   * returned.
   */
  public LinearLayout okButtonHolder;

  public CompoundButton.OnCheckedChangeListener checkedListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // All three listeners are removed before any setChecked(false) call. Example: with
          // combined checked, a tap on software runs this method for software; a still-attached
          // combined radio would call back as it is unchecked and clear software again.
          softwareRadio.setOnCheckedChangeListener(null);
          hikvisionRadio.setOnCheckedChangeListener(null);
          combinedRadio.setOnCheckedChangeListener(null);
          // Each branch clears the two radios other than the clicked one, so at most one of the
          // three stays checked.
          if (buttonView.getId() == R.id.softwareMotionCheckBox) {
            hikvisionRadio.setChecked(false);
            combinedRadio.setChecked(false);
          } else if (buttonView.getId() == R.id.hikvisionMotionCheckBox) {
            softwareRadio.setChecked(false);
            combinedRadio.setChecked(false);
          } else if (buttonView.getId() == R.id.combinedMotionCheckBox) {
            softwareRadio.setChecked(false);
            hikvisionRadio.setChecked(false);
          }
          changed = true;
          okButtonHolder.setAlpha(1f);
          // All three listeners are reattached for the next user click; a radio left without the
          // listener could end up checked alongside another.
          softwareRadio.setOnCheckedChangeListener(checkedListener);
          hikvisionRadio.setOnCheckedChangeListener(checkedListener);
          combinedRadio.setOnCheckedChangeListener(checkedListener);
        }
      };

  /**
   * Built at fragment construction with this fragment and a fixed code, then attached to the ok
   * holder; the holder's alpha changes only its look, not whether it receives clicks.
   */
  public View.OnClickListener okClickListener =
      new RowClickListener(
          this,
          9);

  public View.OnClickListener cancelClickListener =
      new ClickHandler(
          this,
          13);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.layout_dialog_box_scheduling_action_trigger_settings, container, false);

    TextView title = (TextView) view.findViewById(androidx.core.R.id.title);

    TextView softwareText = (TextView) view.findViewById(R.id.softwareMotionText);
    TextView hikvisionText = (TextView) view.findViewById(R.id.hikvisionMotionText);
    TextView combinedText = (TextView) view.findViewById(R.id.combinedMotionText);

    TextView cancelButton = view.findViewById(R.id.cancelButton);

    TextView okButton = (TextView) view.findViewById(R.id.okButton);

    LinearLayout cancelButtonHolder = (LinearLayout) view.findViewById(R.id.cancelButtonHolder);
    okButtonHolder = (LinearLayout) view.findViewById(R.id.okButtonHolder);

    title.setTypeface(AppUtils.getTypefaceForStyle(2));

    softwareText.setTypeface(AppUtils.getTypefaceForStyle(0));
    hikvisionText.setTypeface(AppUtils.getTypefaceForStyle(0));
    combinedText.setTypeface(AppUtils.getTypefaceForStyle(0));
    okButton.setTypeface(AppUtils.getTypefaceForStyle(0));
    cancelButton.setTypeface(AppUtils.getTypefaceForStyle(0));

    okButtonHolder.setOnClickListener(okClickListener);
    // The ok holder starts at 0.2 alpha, and checkedListener sets it back to 1 once a choice is
    // made.
    okButtonHolder.setAlpha(0.2f);
    cancelButtonHolder.setOnClickListener(cancelClickListener);

    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    softwareRadio = (RadioButton) view.findViewById(R.id.softwareMotionCheckBox);
    hikvisionRadio = (RadioButton) view.findViewById(R.id.hikvisionMotionCheckBox);
    combinedRadio = (RadioButton) view.findViewById(R.id.combinedMotionCheckBox);


    // The radios are cleared before checkedListener is attached, so this setup does not trigger it
    // and changed stays false.
    softwareRadio.setChecked(false);
    hikvisionRadio.setChecked(false);
    combinedRadio.setChecked(false);

    softwareRadio.setOnCheckedChangeListener(checkedListener);
    hikvisionRadio.setOnCheckedChangeListener(checkedListener);
    combinedRadio.setOnCheckedChangeListener(checkedListener);

    // Only "trigger_type" sets a title here. A missing key gives add_new_schedule_entry, while any
    // other non-null value leaves the title view with whatever text the layout already gives it.
    String category = getArguments().getString("category");
    if(category != null) {
      if(category.equals("trigger_type")) {
        title.setText(getString(R.string.trigger_schedule));
      }
    }else {
      title.setText(getString(R.string.add_new_schedule_entry));
    }

    return view;
  }
}
