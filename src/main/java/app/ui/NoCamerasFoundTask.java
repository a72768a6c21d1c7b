/*
 * While a camera scan is still running, ends it: reports the timeout with the scanner's results,
 * stops the scanner, closes the current dialog and shows a no cameras found message. If no scan is
 * running it does nothing, so a late run after the scan has finished has no effect.
 */
package app.ui;

import app.account.PopupDialogFragment;
import app.util.AppUtils;
import com.pelvilor.manythingviewer.Activities.ActivityIPCameraDiscovery;
import com.pelvilor.manythingviewer.R;

/**
 * Ends a running scan and tells the user that no supported cameras were found.
 */
public class NoCamerasFoundTask implements  Runnable {
    private final ActivityIPCameraDiscovery discovery;

    public NoCamerasFoundTask(ActivityIPCameraDiscovery discovery) {
        this.discovery = discovery;
    }

    @Override
    public void run() {
        if (discovery.scanInProgress) {
            // A failure while reporting is swallowed, so the scan is still stopped and the message
            // still shown.
            try {
                discovery.discoveryController.reportTimeout(discovery.discoveryScanner.getResults());
            } catch (Exception e) {
                e.toString();
            }
            discovery.scanInProgress = false;
            discovery.discoveryScanner.stop();
            discovery.dismissDialog();
            discovery.showDialogWithListener(
                    AppUtils.getLocalizedString(discovery, R.string.no_cameras_found),
                    AppUtils.getLocalizedString(discovery, R.string.devices_found_none_supported),
                    0, new PopupDialogFragment.DialogCallback() {
                        @Override public void onResult(int whichButton) {}
                        @Override public void onShown() {}
                    });
        }
    }
}
