/*
 * Shows a fixed loading title in gray icon font and starts a DelayedMessageThread with the
 * fragment, its activity and the title view. The dialog is closed after 5000 ms if it is still
 * showing.
 */
package app.dialog;

import android.graphics.Color;

import com.pelvilor.manythingviewer.R;

import app.account.DelayedMessageThread;
import app.account.PopupDialogFragment;

public class LoadingTimeoutDialog extends DialogContent {

    public LoadingTimeoutDialog(int resId, PopupDialogFragment dialog) {
        super(resId, dialog);
    }

    @Override
    public void buildContent() {
        rootView = inflater.inflate(layoutId, container);

        titleView = rootView.findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.loading___);

        titleView.setTextColor(Color.GRAY);
        titleView.setTypeface(iconFont);

        dialog.setCancelable(true);

        // The thread gets the title view after its text, colour and font are set, so it starts
        // from the loading___ string; the thread reference stays local to this method.
        DelayedMessageThread delayedText = new DelayedMessageThread(dialog, dialog.getActivity(), titleView);
        delayedText.start();

        // Dismiss automatically after five seconds if still showing
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the dialog is already gone, the isShowing() guard makes the delayed task do
                // nothing.
                if(isShowing()) {
                    dialog.notified = true;
                    dialog.dismiss();
                }
            }
        }, 5000);
    }
}
