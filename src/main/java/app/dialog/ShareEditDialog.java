/*
 * Builds a body with two actions, unshare and edit, which are found by their own ids rather than
 * by the shared left and right ids. Title and body text come from the arguments. Unshare reports 0
 * and edit reports 1. Each tap marks the fragment notified and dismisses it.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class ShareEditDialog extends DialogContent {

    public ShareEditDialog(int layoutId, PopupDialogFragment dialog) {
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
        LinearLayout edit = rootView.findViewById(com.pelvilor.manythingviewer.R.id.edit);

        // Both groups get the same theme argument, 0, so neither action is singled out.
        AppUtils.applyThemeToGroup(unshare, 0);
        AppUtils.applyThemeToGroup(edit, 0);
        TextView unshareText = rootView.findViewById(com.pelvilor.manythingviewer.R.id.unshareText);
        TextView editText = rootView.findViewById(com.pelvilor.manythingviewer.R.id.editText);
        // Only fonts are set here; the label text itself comes from the layout.
        editText.setTypeface(bodyFont);
        unshareText.setTypeface(bodyFont);

        unshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unshare maps to 0.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit maps to 1; the flag is set before dismissal, matching the unshare path.
                if (listener != null)
                    listener.onResult(1);
                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }
}
