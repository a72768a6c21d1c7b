/*
 * Builds the body of the OK/cancel dialog by reusing the yes/no layout and relabeling its two
 * buttons. It differs from YesNoDialogView only in the button strings.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class OkCancelDialogView extends  BaseDialogView {

    public OkCancelDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_yes_no, container, false);
        TextView message = contentView.findViewById(com.google.android.material.R.id.content);
        // The host later resets this typeface to style 0 and the text color to black.
        message.setTypeface(contentFont);

        // If the layout has no left or right view, the host falls back to these ids: with a
        // listener set, ok reports result 0 and cancel reports result 1.
        TextView ok = contentView.findViewById(R.id.ok);
        ok.setText(R.string.ok);
        ok.setTextColor(Color.WHITE);
        ok.setTypeface(buttonFont);
        TextView cancel = contentView.findViewById(R.id.cancel);
        cancel.setText(R.string.cancel);
        cancel.setTextColor(Color.WHITE);
        cancel.setTypeface(buttonFont);

        // Back press and outside touches do not close this dialog.
        host.setCancelable(false);

        return  contentView;
    }
}
