/*
 * Builds a one-button notice whose title and content come from the arguments. Only the right
 * LinearLayout holder is themed and wired. Tapping it reports 0 to the optional listener, marks
 * the fragment notified and dismisses it.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class SingleButtonDialog extends DialogContent {

    public SingleButtonDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(androidx.core.R.id.title);
        titleView.setTypeface(titleFont);
        titleView.setText(getArgs().getString("title"));

        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setTypeface(bodyFont);
        contentView.setText(getArgs().getString("content"));

        LinearLayout rightHolder = rootView.findViewById(com.daasuu.bl.R.id.right);

        AppUtils.applyThemeToGroup(rightHolder, 0);

        // Only the ok label's font is set; its text and colour come from the layout.
        TextView okText = rootView.findViewById(R.id.ok);

        okText.setTypeface(bodyFont);

        rightHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap simply closes the dialog. notified is set before
                // dismiss() so it already holds when dismissal runs.
                if(listener != null) {
                    listener.onResult(0);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }

}
