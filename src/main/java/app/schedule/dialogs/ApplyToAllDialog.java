/*
 * Dialog fragment built from a yes/no layout, with the apply_to_all_question string as its title.
 * onCreateView gives the title a bold face and shows an optional message taken from the "message"
 * argument. It attaches one fixed click listener to the left LinearLayout and another to the right
 * one, and fills the ok and cancel texts. An arguments bundle is required, because the message
 * lookup calls getArguments() without checking for null.
 */
package app.schedule.dialogs;

import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;
import app.alertrules.SwitchClickListener;
import app.evvinor.ui.ActionClickListener;
import app.util.AppUtils;

public class ApplyToAllDialog extends DialogFragment {

  public static final int DEFAULT_VALUE = 0;

  /**
   * Each listener is created once per fragment instance and receives this fragment and a fixed
   * integer code, so one object handles every click on its button area.
   */
  public View.OnClickListener leftClickListener =
      new ActionClickListener(
          this,
          8);

  public View.OnClickListener rightClickListener =
      new SwitchClickListener(
          this,
          8);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_dialog_box_yes_no, container, false);
    // The layout supplies its own title view, so the window's title bar is removed; the feature is
    // requested before the view is returned as the dialog's content.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Style 1 is used for the title and style 0 for both button labels; the content text keeps the
    // layout's font.
    Typeface boldfont = AppUtils.getTypefaceForStyle(1);
    Typeface regularfont = AppUtils.getTypefaceForStyle(0);

    TextView title = view.findViewById(androidx.core.R.id.title);
    title.setTypeface(boldfont);
    title.setText(getString(R.string.apply_to_all_question));


    TextView content = view.findViewById(com.google.android.material.R.id.content);
    // The message view starts hidden and becomes visible only when the "message" argument is
    // non-null and non-empty, so a missing key and an empty string both leave it hidden.
    content.setVisibility(View.GONE);
    String message = getArguments().getString("message");
    if(message != null && !message.isEmpty()) {
      content.setVisibility(View.VISIBLE);
      content.setText(message);
    }

    // Clicks are handled by the left and right LinearLayouts; the ok and cancel TextViews below
    // only receive fonts and text.
    LinearLayout leftButton = (LinearLayout) view.findViewById(com.daasuu.bl.R.id.left);
    LinearLayout rightButton = (LinearLayout) view.findViewById(com.daasuu.bl.R.id.right);
    leftButton.setOnClickListener(leftClickListener);
    rightButton.setOnClickListener(rightClickListener);

    TextView okButton = view.findViewById(R.id.ok);
    TextView cancelButton = view.findViewById(R.id.cancel);
    cancelButton.setTypeface(regularfont);
    okButton.setTypeface(regularfont);
    okButton.setText(R.string.ok);
    cancelButton.setText(R.string.cancel);

    return view;

  }

  /**
   * Single-method callback with no arguments for reporting that the question was confirmed.
   */
  public interface ApplyToAllCallback {
    void onConfirmed();
  }
}
