/*
 * Runnable posted to the UI thread by AppUtils.runDeleteEventsOnUi that gates deleting an event on
 * the account type. Accounts that are not full get a localized notice dialog; full accounts hand
 * this object to a DeleteEventsThread, which reads the alert id, device and finish flag from its
 * public final fields.
 */
package app.util;

import app.account.CameraDevice;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.ui.BaseCameraActivity;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

/**
 * Shows the demo account notice, or starts the thread that deletes the event.
 */
public class DeleteEventsRunnable implements Runnable {
    public final BaseCameraActivity activity;
    public final long alertId;
    public final CameraDevice device;
    public final boolean finishActivity;

    public DeleteEventsRunnable(BaseCameraActivity activity, long alertId, CameraDevice device, boolean finishActivity) {
        super();

        this.activity = activity;
        this.alertId = alertId;
        this.device = device;
        this.finishActivity = finishActivity;
    }

    @Override
    public void run() {
        // ServiceLocator.current() must be an AccountInfo here or the cast throws; this check runs
        // on the UI thread, while deletion runs later on the new thread.
        if (!((AccountInfo) ServiceLocator.current()).isFullAccount()) {
            String title = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.demo_account);
            String msg = AppUtils.getLocalizedString(activity, R.string.demo_cant_delete_events);
            activity.showDialog(title, msg, 10);
        } else {
            DeleteEventsThread t = new DeleteEventsThread(this);
            t.start();
        }
    }
}
