/*
 * Waits ten seconds on its own thread and then, only if the given dialog is still showing,
 * switches the status label to the still-trying message. The label change is posted to the
 * activity's UI thread.
 */
package app.account;

import android.app.Activity;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

public class DelayedMessageThread extends Thread {

    public final PopupDialogFragment dialog;
    public final Activity activity;
    public final TextView statusText;

    public DelayedMessageThread(final PopupDialogFragment dialog, final Activity activity, final TextView statusText) {
        this.dialog = dialog;
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public void run() {

        try {
            // Blocks only this worker thread; an interrupt during the wait skips the label change
            // entirely.
            Thread.sleep(10000);

            if (   dialog != null
                    && dialog.isVisible() ) {

                activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(R.string.still_trying);
                    }
                });
            }

        } catch (InterruptedException e) {
            e.getMessage();
        }
    }

}
