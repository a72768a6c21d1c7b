/*
 * Builds a two-choice confirmation from a layout with LinearLayout button holders. The title and
 * content come from the arguments, and both holders get theme style 0. The left holder reports 0
 * and the right reports 1 to the optional listener, and each tap marks the fragment notified and
 * dismisses it.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class LinearConfirmDialog extends DialogContent {

    public LinearConfirmDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        // When container is non-null, inflate attaches the layout to it and returns container
        // itself, so the findViewById calls below search the whole container.
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(androidx.core.R.id.title);
        titleView.setTypeface(titleFont);
        titleView.setText(getArgs().getString("title"));

        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setTypeface(bodyFont);
        contentView.setText(getArgs().getString("content"));

        LinearLayout leftHolder = rootView.findViewById(com.daasuu.bl.R.id.left);
        LinearLayout rightHolder = rootView.findViewById(com.daasuu.bl.R.id.right);

        AppUtils.applyThemeToGroup(leftHolder, 0);
        AppUtils.applyThemeToGroup(rightHolder, 0);

        TextView okText = rootView.findViewById(R.id.ok);
        okText.setTypeface(bodyFont);
        TextView cancelText = rootView.findViewById(R.id.cancel);

        cancelText.setTypeface(bodyFont);
        // Only the cancel label is whitened; the ok label's colour is left untouched here.
        cancelText.setTextColor(Color.WHITE);

        leftHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap still dismisses, but no result is reported.
                if(listener != null) {
                    listener.onResult(0);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });

        rightHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onResult(1);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }

}
