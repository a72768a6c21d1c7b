/*
 * Builds a two-button dialog body with a tick box from the layout it is given, and fills the title
 * and body from the fragment's "title" and "content" arguments. The CheckBox is not read here. It
 * is handed to the fragment through dialog.checkBox, so its state can be read after a button
 * closes the dialog. A tap on the right container reports 0 and a tap on the left reports 1
 * through the callback. Either tap then marks the fragment notified and dismisses it.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class CheckBoxTextDialog extends DialogContent {

    public CheckBoxTextDialog(int layoutId, PopupDialogFragment dialog)
    {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent()
    {
        // With a non-null container, this two-argument inflate attaches the layout and returns the
        // container itself, so the lookups below search the whole container.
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

        TextView messageText = rootView.findViewById(R.id.text);
        CheckBox cb = rootView.findViewById(com.pelvilor.manythingviewer.R.id.tick);
        // Exposes the box to the fragment instead of reacting to ticks here; this class sets no
        // listener on it.
        dialog.checkBox = cb;

        not.setTextColor(Color.WHITE);
        not.setTypeface(bodyFont);
        yest.setTypeface(bodyFont);
        messageText.setTypeface(bodyFont);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is delivered only if the fragment had a callback when this body was
                // built; the dismissal below runs either way.
                if (listener != null)
                    listener.onResult(0);
                // Only the right button (result 0) sets canShowAgain; the left button leaves it
                // unchanged.
                dialog.canShowAgain = true;
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onResult(1);
                // Set before dismiss(), so the flag is already true when dismissal begins.
                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }
}
