/*
 * Builds the body of the loading dialog, which shows only a title; the host replaces its arguments
 * with an empty message and the localized loading string as title.
 */
package dialog;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

/**
 * Body for DIALOG_TYPE_LOADING; onCreateView also stops this dialog from dimming the background.
 */
public class LoadingDialogView extends  BaseDialogView {

    public LoadingDialogView(MessageDialogFragment host, ViewGroup container) {
        super(host, container);
    }

    @Override
    public View createView() {

        View contentView = host.getLayoutInflater().inflate(R.layout.layout_dialog_box_loading, container, false);

        TextView title = contentView.findViewById(androidx.core.R.id.title);
        // The host then sets this view's text from that title argument and its color to black, so
        // the red set here does not last.
        title.setText(R.string.loading___);
        title.setTextColor(Color.RED);
        title.setTypeface(titleFont);

        // There is no setCancelable call here, so the fragment keeps its current cancelable
        // setting.
        return contentView;
    }
}
