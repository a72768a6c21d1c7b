/*
 * Builds an OK/Cancel body that keeps the button wording from its layout, and takes the title and
 * body from the arguments. The right container reports 0 and the left reports 1. Each tap marks
 * the fragment notified and dismisses it. Cancelability is left as the fragment already has it.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class OkCancelDialog extends DialogContent {

    public OkCancelDialog(int layoutId, PopupDialogFragment dialog) {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent()
    {
        // rootView must be set here because the DialogContent constructor copies it into view
        // right after this method returns.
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
        // Only the Cancel label's colour is forced; the Ok label keeps its layout colour.
        not.setTextColor(Color.WHITE);
        not.setTypeface(bodyFont);
        yest.setTypeface(bodyFont);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right maps to 0, the same as in YesNoDialog and TimedOkCancelDialog.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left maps to 1; the flag is set before dismiss(), as in the right handler.
                if (listener != null)
                    listener.onResult(1);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

    }

}
