/*
 * Builds the body of the yes/no dialog on the shared yes/no layout, relabeling its ok and cancel
 * views as yes and no.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class YesNoDialogView extends  BaseDialogView {

    public YesNoDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_yes_no, container, false);
        TextView message = contentView.findViewById(com.google.android.material.R.id.content);
        // The host later resets this typeface to style 0 and the text color to black.
        message.setTypeface(contentFont);

        // With a listener set and no left or right view in the layout, the host wires ok (yes) to
        // result 0 and cancel (no) to result 1.
        TextView ok = contentView.findViewById(R.id.ok);
        ok.setText(R.string.yes);
        ok.setTextColor(Color.WHITE);
        ok.setTypeface(buttonFont);
        TextView cancel = contentView.findViewById(R.id.cancel);
        cancel.setText(R.string.no);
        cancel.setTextColor(Color.WHITE);
        cancel.setTypeface(buttonFont);

        host.setCancelable(false);

        return  contentView;
    }
}
