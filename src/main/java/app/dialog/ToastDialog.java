/*
 * Always inflates its own toast layout, ignoring the layout id it is given, and shows the title
 * and content arguments. It closes on any tap on the root view, or by itself after a delay if
 * still visible. It reports no result through the callback.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;

public class ToastDialog extends DialogContent {

    public ToastDialog(int layoutId, PopupDialogFragment dialog)
    {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent()
    {
        // The layoutId argument is unused here; this layout must provide the title and content
        // ids.
        rootView = inflater.inflate(com.pelvilor.manythingviewer.R.layout.layout_dialog_box_toast, container);
        titleView = rootView.findViewById(R.id.title);
        titleView.setTypeface(titleFont);
        titleView.setText(getArgs().getString("title"));
        contentView = rootView.findViewById(com.google.android.material.R.id.content);
        contentView.setTypeface(bodyFont);
        contentView.setText(getArgs().getString("content"));

        // 20000 ms is 20 s. The visibility check avoids dismissing again after a tap has already
        // closed the dialog.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isShowing())
                {
                    dialog.notified = true;
                    dialog.dismiss();
                }
            }
        },20000);

        // A tap anywhere on the root view closes the dialog, and it sets notified just as the
        // timeout does.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.notified = true;
                dialog.dismiss();
            }
        });

        // Among these dialogs only this one sets styleWindow; it is set as the last step of
        // building.
        dialog.styleWindow = true;
    }

}
