/*
 * Builds a body with a single unshare action, plus the title and body text from the arguments. The
 * only outcome it reports is 0, after which it marks the fragment notified and dismisses it.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;

public class UnshareDialog extends DialogContent {

    public UnshareDialog(int layoutId, PopupDialogFragment dialog) {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent()
    {
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(R.id.title);
        titleView.setTypeface(titleFont);
        titleView.setText(getArgs().getString("title"));

        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setTypeface(bodyFont);
        contentView.setText(getArgs().getString("content"));

        LinearLayout unshare  = rootView.findViewById(com.pelvilor.manythingviewer.R.id.unshare);

        TextView unshareText = rootView.findViewById(com.pelvilor.manythingviewer.R.id.unshareText);
        // Only the font is set; the label text comes from the layout.
        unshareText.setTypeface(bodyFont);

        unshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No path here reports 1; the fragment's cancelability decides whether the dialog
                // can close without a result.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }

}
