/*
 * Fills title and content from the arguments, themes the left LinearLayout, and turns the holder
 * RelativeLayout into the single button. A tap on it reports 0 to the optional listener, marks the
 * fragment notified and dismisses it.
 */
package app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class DontShowAgainLinearDialog extends DialogContent {

    public DontShowAgainLinearDialog(int resId, PopupDialogFragment dialog) {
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

        // The left holder is styled but not clickable here; closing the dialog goes through the
        // holder listener below.
        LinearLayout leftHolder = rootView.findViewById(com.daasuu.bl.R.id.left);

        AppUtils.applyThemeToGroup(leftHolder, 0);

        // The dontShowAgain label only gets the body font; its wording is whatever the layout
        // defines.
        TextView cancelText = rootView.findViewById(R.id.dontShowAgain);
        cancelText.setTypeface(bodyFont);

        RelativeLayout btn = rootView.findViewById(R.id.holder);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap still closes the dialog; the result 0 is simply not
                // reported.
                if(listener != null) {
                    listener.onResult(0);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });

    }
}
