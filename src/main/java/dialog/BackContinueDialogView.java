/*
 * Builds the body of the back/continue dialog. MessageDialogFragment creates it for
 * DIALOG_TYPE_BACK_CONTINUE and calls createView once. It then sets the message text on the
 * returned view and, when a listener is given, wires its button clicks.
 */
package dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class BackContinueDialogView extends BaseDialogView {

    public BackContinueDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_back_continue, container, false);
        TextView message = contentView.findViewById(com.google.android.material.R.id.content);
        // The host later sets this view's typeface again, to style 0, which is the style
        // buttonFont already uses.
        message.setTypeface(buttonFont);
        TextView back = contentView.findViewById(R.id.backText);
        back.setTypeface(buttonFont);
        TextView cont = contentView.findViewById(R.id.continueText);
        cont.setTypeface(buttonFont);

        // Back press and outside touches do not close this dialog.
        host.setCancelable(false);
        return  contentView;
    }
}
