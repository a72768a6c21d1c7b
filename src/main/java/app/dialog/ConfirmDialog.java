/*
 * Builds a two-button confirmation body that keeps the button wording from its layout and only
 * sets fonts and a white Cancel label. Title and body text come from the "title" and "content"
 * arguments. The mapping is reversed from OkCancelDialog and YesNoDialog: the left container
 * reports 0 and the right reports 1. Either tap sets notified and dismisses the fragment.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class ConfirmDialog extends DialogContent {

    public ConfirmDialog(int layoutId, PopupDialogFragment dialog) {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent() {
        // Inflated into the fragment's container; the returned view becomes rootView, which
        // DialogContent publishes as view once this method returns.
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(R.id.title);
        titleView.setTypeface(titleFont);
        titleView.setText(getArgs().getString("title"));

        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setTypeface(bodyFont);
        contentView.setText(getArgs().getString("content"));

        LinearLayout leftButton = rootView.findViewById(com.daasuu.bl.R.id.left);
        LinearLayout rightButton = rootView.findViewById(com.daasuu.bl.R.id.right);
        AppUtils.applyThemeToGroup(leftButton, 0);
        AppUtils.applyThemeToGroup(rightButton, 0);

        // Yes/Ok button
        TextView yest = rootView.findViewById(com.pelvilor.manythingviewer.R.id.ok);
        yest.setTypeface(bodyFont);

        // No/Cancel button
        TextView not = rootView.findViewById(com.pelvilor.manythingviewer.R.id.cancel);
        not.setTypeface(bodyFont);
        // The Cancel label alone is recoloured; the Ok label keeps its layout colour.
        not.setTextColor(Color.WHITE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the left button is result 0, so a caller that reads 0 as one particular
                // choice must know which dialog class it built.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button reports 1 and closes the dialog the same way as the left.
                if (listener != null)
                    listener.onResult(1);
                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }

}
