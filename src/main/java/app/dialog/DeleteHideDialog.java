/*
 * Builds a body with no title that asks whether to delete or hide an item, and shows only the
 * "content" argument. The two button labels are replaced with delete and hide strings, and the two
 * groups are themed differently. Hide, on the right, reports 0 and delete, on the left, reports 1.
 * The dialog stays cancelable.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class DeleteHideDialog extends DialogContent {

    public DeleteHideDialog(int layoutId, PopupDialogFragment dialog) {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent()
    {
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(R.id.title);
        // The title is hidden and never given text, so any "title" argument is ignored for this
        // dialog.
        titleView.setVisibility(View.GONE);

        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(getArgs().getString("content"));

        LinearLayout deleteButton = rootView.findViewById(com.daasuu.bl.R.id.left);
        LinearLayout hideButton = rootView.findViewById(com.daasuu.bl.R.id.right);
        // The hide group gets Color.RED while the delete group gets 0, which sets the two buttons
        // apart visually.
        AppUtils.applyThemeToGroup(hideButton, Color.RED);
        AppUtils.applyThemeToGroup(deleteButton, 0);
        // Yes/Ok button
        TextView yest = rootView.findViewById(com.pelvilor.manythingviewer.R.id.ok);

        // No/Cancel button
        TextView not = rootView.findViewById(com.pelvilor.manythingviewer.R.id.cancel);
        not.setTextColor(Color.WHITE);
        not.setTypeface(bodyFont);
        yest.setTypeface(bodyFont);

        // The layout's label text is overwritten by these string resources.
        yest.setText(com.pelvilor.manythingviewer.R.string.delete);
        not.setText(com.pelvilor.manythingviewer.R.string.hide);

        // When the dialog is cancelable, back or an outside tap can close it, bypassing both click
        // handlers, so no result is reported and notified is not set.
        dialog.setCancelable(true);

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hide maps to 0.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete maps to 1.
                if (listener != null)
                    listener.onResult(1);
                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }
}
