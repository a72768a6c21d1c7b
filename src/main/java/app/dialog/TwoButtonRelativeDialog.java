/*
 * Builds a two-choice prompt from a layout with RelativeLayout button holders. The title and
 * content come from the arguments, and both holders get theme style 0. The left holder reports 0
 * and the right reports 1 to the optional listener, and each tap marks the fragment notified and
 * dismisses it.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class TwoButtonRelativeDialog extends DialogContent {

    public TwoButtonRelativeDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        // When container is non-null, inflate attaches the layout to it and returns container, so
        // the findViewById calls below search the whole container.
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(androidx.core.R.id.title);
        titleView.setTypeface(titleFont);
        titleView.setText(getArgs().getString("title"));

        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setTypeface(bodyFont);
        contentView.setText(getArgs().getString("content"));

        RelativeLayout leftHolder = rootView.findViewById(com.daasuu.bl.R.id.left);
        RelativeLayout rightHolder = rootView.findViewById(com.daasuu.bl.R.id.right);

        AppUtils.applyThemeToGroup(leftHolder, 0);
        AppUtils.applyThemeToGroup(rightHolder, 0);

        TextView okText = rootView.findViewById(R.id.ok);
        TextView cancelText = rootView.findViewById(R.id.cancel);

        okText.setTypeface(bodyFont);
        cancelText.setTypeface(bodyFont);

        // Only the cancel label is forced to white; the ok label's colour is not changed in this
        // method.
        cancelText.setTextColor(Color.WHITE);

        leftHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the tap still dismisses but reports no result.
                if (listener != null) {
                    listener.onResult(0);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });

        rightHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(1);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }

}
