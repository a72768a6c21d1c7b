/*
 * Shows the title and content from the arguments and one tappable edit area, whose only effect is
 * to close the fragment.
 */
package app.dialog;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.R;

import app.account.PopupDialogFragment;

public class EditNameDialog extends DialogContent {

    public EditNameDialog(int layoutId, PopupDialogFragment dialog) {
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

        RelativeLayout edit = rootView.findViewById(com.pelvilor.manythingviewer.R.id.edit_name);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other dialogs, this path calls no callback and does not set notified,
                // so closing it reports nothing through listener.
                dialog.dismiss();
            }
        });
    }
}
