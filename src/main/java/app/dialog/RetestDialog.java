/*
 * Always inflates its own retest layout, ignoring the layout id it is given, and shows the title
 * and content arguments. It sets the button labels from string resources and makes the dialog
 * non-cancelable, so only the two buttons close it. The left button reports 1 and closes.
 */
package app.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

/**
 * RetestDialog is a special dialog whose right button sends the user to the Play Store.
 */
public class RetestDialog extends DialogContent {

    public RetestDialog(int layoutId, PopupDialogFragment dialog)
    {
        super(layoutId, dialog);
    }

    @Override
    public void buildContent()
    {
        // The layoutId passed in is stored by DialogContent but not used; this fixed layout must
        // supply the title, content, left, right, ok and cancel ids.
        rootView = inflater.inflate(com.pelvilor.manythingviewer.R.layout.layout_dialog_box_retest, container);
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
        not.setTextColor(Color.WHITE);
        not.setTypeface(bodyFont);
        yest.setTypeface(bodyFont);

        yest.setText(com.pelvilor.manythingviewer.R.string.download_videoloft);
        // Both labels are overwritten, so the layout's own text for them never shows.
        not.setText(com.pelvilor.manythingviewer.R.string.cancel);

        // Back presses and outside taps do not close the dialog, so the user has to pick a button.
        dialog.setCancelable(false);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result and dismissal happen before the store page is opened, so the callback
                // runs before the app leaves the foreground.
                if (listener != null)
                    listener.onResult(0);
                dialog.notified = true;
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.videoloft.videoloft"));
                // Setting the package limits the intent to the Play Store app instead of any
                // handler of the link, such as a browser.
                intent.setPackage("com.android.vending");
                dialog.getActivity().startActivity(intent);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button reports 1 and closes without starting anything.
                if (listener != null)
                    listener.onResult(1);
                dialog.notified = true;
                dialog.dismiss();
            }
        });
    }
}
