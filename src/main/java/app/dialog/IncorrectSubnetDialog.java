/*
 * Builds a two-button prompt that cannot be cancelled, from a fixed layout. Title and content come
 * from the arguments, and the button labels are set to the _continue and cancel string resources.
 * Each holder reports a code to the optional listener, then marks the fragment notified and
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

public class IncorrectSubnetDialog extends DialogContent {

    public IncorrectSubnetDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        // The layout resource is hard-coded, so the resId given to the constructor is not what
        // gets inflated here.
        rootView = inflater.inflate(R.layout.layout_dialog_box_incorrect_subnet, container);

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
        TextView cancelText = rootView.findViewById(R.id.cancel);

        cancelText.setTypeface(bodyFont);
        okText.setTypeface(bodyFont);

        okText.setText(R.string._continue);
        cancelText.setText(R.string.cancel);

        cancelText.setTextColor(Color.WHITE);

        // The dialog is marked non-cancelable, so the two holders below are the ways this code
        // offers to close it, each reporting 0 or 1 when a listener is set.
        dialog.setCancelable(false);

        // The codes go by position: the right holder reports 0 and the left holder reports 1, even
        // though the left/right order does not match the ok/cancel labels' lookup order.
        rightHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onResult(0);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });

        leftHolder.setOnClickListener(new View.OnClickListener() {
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
