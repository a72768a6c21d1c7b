/*
 * Runnable that ends a camera scan when nothing was found: if the adapter is still empty it stops
 * the scanner, closes the current dialog and shows a "no cameras found" dialog whose callback
 * ignores the result; when any camera was found it does nothing.
 */
package app.ui;

import com.pelvilor.manythingviewer.Activities.ActivityIPCameraChangePassword;
import com.pelvilor.manythingviewer.R;

import app.account.PopupDialogFragment;
import app.util.AppUtils;

public class CameraSearchTimeout implements Runnable {

    public final ActivityIPCameraChangePassword activity;

    public CameraSearchTimeout(ActivityIPCameraChangePassword activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.cameraAdapter.getCount() == 0) {
            activity.cameraScanner.stop();
            activity.dismissDialog();
            // Result code 0 and a callback whose methods are empty, so closing the dialog triggers
            // nothing further.
            activity.showDialogWithListener(AppUtils.getLocalizedString(activity, R.string.no_cameras_found),
                    AppUtils.getLocalizedString(activity, R.string.no_compatible_cameras_found),
                    0, new PopupDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(int resultCode) {
                        }

                        @Override
                        public void onShown() {
                        }
                    });
        }
    }
}
