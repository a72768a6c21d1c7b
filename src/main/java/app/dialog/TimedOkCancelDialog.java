/*
 * Builds an OK/Cancel body that cannot be cancelled by back or an outside tap. The right container
 * reports 0 and the left reports 1. A delayed task on the root view also closes the dialog, but
 * only if it is still visible then.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

/**
 * TimedOkCancelDialog is an OK/Cancel dialog that dismisses itself
 * after 30 seconds if it is still showing.
 */
public class TimedOkCancelDialog extends DialogContent {


    public TimedOkCancelDialog(int layoutId, PopupDialogFragment dialog) {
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

        LinearLayout leftButton = rootView.findViewById(com.daasuu.bl.R.id.left);
        LinearLayout rightButton = rootView.findViewById(com.daasuu.bl.R.id.right);
        AppUtils.applyThemeToGroup(leftButton, 0);
        AppUtils.applyThemeToGroup(rightButton, 0);

        // Yes/Ok button
        TextView yest = rootView.findViewById(com.pelvilor.manythingviewer.R.id.ok);

        // No/Cancel button
        TextView not = rootView.findViewById(com.pelvilor.manythingviewer.R.id.cancel);
        not.setTextColor(Color.WHITE);
        not.setTypeface(bodyFont);
        yest.setTypeface(bodyFont);

        // Back and outside taps are blocked, so only a button or the timeout below can close the
        // dialog.
        dialog.setCancelable(false);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right maps to 0.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left maps to 1.
                if (listener != null)
                    listener.onResult(1);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        // The delay is 30000 ms, which is 30 s. The isShowing check stops a second dismiss when a
        // button already closed the dialog. A timeout sets notified but calls no listener, so the
        // caller gets neither 0 nor 1.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isShowing())
                {
                    dialog.notified = true;
                    dialog.dismiss();
                }
            }
        },30000);
    }
}
