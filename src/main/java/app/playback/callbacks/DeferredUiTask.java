package app.playback.callbacks;

import app.addcamera.CameraListFragment;
import app.addcamera.DiscoveryFragment;
import app.device.control.RunnableTask;
import app.evvinor.ui.HikvisionLoginCallback;
import app.ui.BaseFragment;

/**
 * UI work that a screen posts to its UI thread; kind selects the work and the type target must
 * have.
 */
public final class DeferredUiTask implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredUiTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            // CAInstallationActivity after devices were added by IP: the camera selection screen,
            // as after an ONVIF device was added.
            case 6:
                new RunnableTask(target, 4).run();
                return;
            // A rejected recorder login: the continue button reads "continue" again.
            case 7:
                new RunnableTask(((HikvisionLoginCallback) target).fragment, 6).run();
                return;
            // The evvinor discovery screen after ten seconds of discovery: its loading dialog closes
            // and the host gets the devices found, or the timeout when there are none.
            case 8: {
                app.evvinor.ui.DiscoveryFragment fragment = (app.evvinor.ui.DiscoveryFragment) target;
                fragment.dismissChild(fragment.childFragment);
                if (fragment.listener == null) {
                    return;
                }
                if (fragment.discoveredDevices.isEmpty()) {
                    fragment.listener.onDiscoveryTimeout();
                } else {
                    fragment.listener.onDevicesFound(new java.util.ArrayList<>(fragment.discoveredDevices.values()));
                }
                return;
            }
            // BaseFragment.refreshUi: the loading dialog kept as the child fragment is dismissed.
            case 9: {
                BaseFragment fragment = (BaseFragment) target;
                fragment.dismissChild(fragment.childFragment);
                return;
            }
            // The discovered camera list redraws with the current cameras.
            case 10: {
                DiscoveryFragment fragment = (DiscoveryFragment) target;
                ((CameraListFragment) fragment.viewHolder).getCameraAdapter().notifyDataSetChanged();
                return;
            }
        }
    }
}
