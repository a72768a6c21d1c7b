/*
 * Runnable that asks AccountManager to delete the alerts of one camera, or shows a dialog instead
 * when the account is not a full account. The delete runs on a new background thread, and the
 * activity is finished afterwards when finishAfter is set.
 */
package app.util;

import app.account.AccountManager;
import app.account.CameraDevice;
import app.service.ServiceLocator;
import app.session.AccountInfo;
import app.ui.BaseCameraActivity;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.IOException;

public class DeleteEventsTask implements Runnable {
    public final BaseCameraActivity activity;
    public final boolean finishAfter;
    public final CameraDevice target;

    public DeleteEventsTask(BaseCameraActivity baseCameraActivity, CameraDevice cameraDevice, boolean z) {
        this.activity = baseCameraActivity;
        this.target = cameraDevice;
        this.finishAfter = z;
    }

    public void run() {
        // Demo accounts get a dialog with id 10, and no thread is started.
        if (!((AccountInfo) ServiceLocator.getAccountInfo()).isFullAccount()) {
            BaseCameraActivity baseCameraActivity = this.activity;
            baseCameraActivity.showDialog(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.demo_account), AppUtils.getLocalizedString(baseCameraActivity, R.string.demo_cant_delete_events), 10);
            return;
        }
        // deleteAllAlerts can throw IOException and runs off the calling thread.
        new Thread() {
            public void run() {
                try {
                    AccountManager.instance.deleteAllAlerts(DeleteEventsTask.this.target);
                } catch (IOException e) {
                    e.getMessage();
                }
                // Reached even when the delete threw, because the IOException is only caught.
                if (DeleteEventsTask.this.finishAfter) {
                    DeleteEventsTask.this.activity.finish();
                }
            }
        }.start();
    }
}
