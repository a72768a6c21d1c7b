/*
 * Presents a titled prompt with an edit field and two themed RelativeLayout button holders. The
 * left holder reports 0 and the right reports 1 to the optional listener, and both mark the
 * fragment notified and dismiss it. This code does not read the typed text or pass it to the
 * listener.
 */
package app.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class InputDialog extends DialogContent {

    public InputDialog(int resId, PopupDialogFragment dialog) {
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

        EditText et = rootView.findViewById(R.id.userEditText);
        // Moving the selection to the text length puts the cursor after any prefilled text; for
        // example, with "hello" it lands at index 5, and with an empty field at index 0.
        et.setSelection(et.getText().length());

        RelativeLayout leftHolder = rootView.findViewById(com.daasuu.bl.R.id.left);
        RelativeLayout rightHolder = rootView.findViewById(com.daasuu.bl.R.id.right);

        AppUtils.applyThemeToGroup(leftHolder, 0);
        AppUtils.applyThemeToGroup(rightHolder, 0);

        TextView okText = rootView.findViewById(R.id.ok);
        TextView cancelText = rootView.findViewById(R.id.cancel);

        okText.setTypeface(bodyFont);
        cancelText.setTypeface(bodyFont);

        // Only the cancel label is forced to white; the ok label keeps the colour it has from the
        // layout or theme.
        cancelText.setTextColor(Color.WHITE);

        leftHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(0);
                }

                // notified is set before dismiss() so it is already true when dismissal starts.
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        rightHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(1);
                }

                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }

}
