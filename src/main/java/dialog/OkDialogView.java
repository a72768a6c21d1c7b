/*
 * Builds the body of the single-OK dialog, a non-cancelable layout that also carries a
 * dontShowAgain text view.
 */
package dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class OkDialogView extends  BaseDialogView {

    public OkDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_ok, container, false);

        // Only the typeface is set, to the button font; the text comes from the layout.
        TextView cant_show_this_message = contentView.findViewById(R.id.dontShowAgain);
        cant_show_this_message.setTypeface(buttonFont);

        host.setCancelable(false);

        return  contentView;
    }
}
