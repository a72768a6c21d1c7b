/*
 * Builds a two-button body with a tick box, where the affirmative label is a settings button.
 * Title and body text come from the arguments. The CheckBox is passed to the fragment through
 * dialog.checkBox, so the fragment can read whether it was ticked after the dialog closes. The
 * right container reports 0 and the left reports 1, and each marks the fragment notified and
 * dismisses it.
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

public class SettingsCheckDialog extends DialogContent {

    public SettingsCheckDialog(int layoutId, PopupDialogFragment dialog)
    {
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

        // Settings button
        TextView yest = rootView.findViewById(com.pelvilor.manythingviewer.R.id.settings);

        // No/Cancel button
        TextView not = rootView.findViewById(com.pelvilor.manythingviewer.R.id.cancel);

        // The same tick id as CheckBoxTextDialog, so both layouts must define it.
        CheckBox cb = rootView.findViewById(com.pelvilor.manythingviewer.R.id.tick);
        // This class never reads the box; the fragment holds it for later inspection.
        dialog.checkBox = cb;

        // Only the Cancel label is recoloured; the settings label keeps its layout colour.
        not.setTextColor(Color.WHITE);
        not.setTypeface(bodyFont);
        yest.setTypeface(bodyFont);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right maps to 0; nothing is reported when there is no callback, but the dialog
                // still closes.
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
    }
}
