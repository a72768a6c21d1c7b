/*
 * Two-button dialog fragment using the delete-schedule layout. onCreateView gives the title
 * typeface style 2 and the content and both button labels style 0, then attaches one fixed
 * listener to each button holder. It reads no arguments, so it can be shown without a bundle.
 */
package app.schedule.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;
import app.alertrules.RowClickListener;
import app.ui.ClickHandler;
import app.util.AppUtils;

public class DeleteScheduleDialog extends DialogFragment {

  public static final int DEFAULT_VALUE = 0;

  /**
   * Both listeners are built at fragment construction, each with this fragment and a fixed code,
   * so the same instance handles every click on its holder.
   */
  public View.OnClickListener deleteClickListener =
      new RowClickListener(
          this,
          10);

  public View.OnClickListener cancelClickListener =
      new ClickHandler(
          this,
          14);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.layout_dialog_box_delete_schedule, container, false);

    TextView title = (TextView) view.findViewById(androidx.core.R.id.title);
    TextView content = (TextView) view.findViewById(com.google.android.material.R.id.content);

    TextView deleteButton = (TextView) view.findViewById(R.id.deleteButton);

    TextView cancelButton = view.findViewById(R.id.cancelButton);

    LinearLayout deleteButtonHolder = (LinearLayout) view.findViewById(R.id.deleteButtonHolder);
    LinearLayout cancelButtonHolder = (LinearLayout) view.findViewById(R.id.cancelButtonHolder);

    title.setTypeface(AppUtils.getTypefaceForStyle(2));

    content.setTypeface(AppUtils.getTypefaceForStyle(0));
    deleteButton.setTypeface(AppUtils.getTypefaceForStyle(0));
    cancelButton.setTypeface(AppUtils.getTypefaceForStyle(0));

    deleteButtonHolder.setOnClickListener(deleteClickListener);
    cancelButtonHolder.setOnClickListener(cancelClickListener);

    // The title bar is removed here, before the view is returned and installed as the dialog's
    // content, because the window feature has to be requested before content is set.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    return view;
  }
}
