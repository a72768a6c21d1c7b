/*
 * Fills the inflated layout with the "title" and "content" argument strings in their fonts, then
 * posts a one-shot task to the root view that closes the dialog after 8000 ms.
 */
package app.dialog;

import app.account.PopupDialogFragment;

public class AutoDismissDialog extends DialogContent {

    public AutoDismissDialog(int resId, PopupDialogFragment dialog) {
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

        // Dismiss automatically after eight seconds if still showing
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing() guard makes the delayed task do nothing if the dialog has
                // already gone during the wait; notified is set before dismiss() so it already
                // holds when dismissal runs.
                if(isShowing()) {
                    dialog.notified = true;
                    dialog.dismiss();
                }
            }
        }, 8000);
    }

}
