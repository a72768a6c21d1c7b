/*
 * Builds the body of the error dialog: a cancelable dialog whose title view starts out with the
 * error string.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class ErrorDialogView extends  BaseDialogView {

    public ErrorDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {
        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_error, container, false);
        TextView title = contentView.findViewById(androidx.core.R.id.title);
        // The host then replaces this text with the title argument when that is non-empty, and
        // otherwise hides the view; it also resets the color to black and the typeface to style 1,
        // so gray and titleFont do not last.
        title.setText(R.string.error);
        title.setTextColor(Color.GRAY);
        title.setTypeface(titleFont);

        TextView content = contentView.findViewById(com.google.android.material.R.id.content);
        content.setTypeface(contentFont);

        // Of the bodies here, this is the only one that sets cancelable to true, so back press or
        // an outside touch closes it.
        host.setCancelable(true);

        return contentView;
    }
}
