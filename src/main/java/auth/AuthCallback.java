package auth;

import com.pelvilor.manythingviewer.Activities.ActivityDeviceList;

import app.addcamera.CameraAuthPresenter;
import app.device.CameraDevice;
import app.evvinor.ui.InstallationProgressFragment;
import install.InstallFragment;

/**
 * Runs one of several posted UI actions on its target, selected by kind.
 */
public final class AuthCallback implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public AuthCallback(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                // ActivityDeviceList: a device's settings changed on the server; rebuild the list.
                ((ActivityDeviceList) target).refreshDeviceList();
                return;
            case 4:
                // InstallationProgressFragment: the installer's latest progress message.
                ((InstallationProgressFragment) target).progressTextView.setText((String) arg);
                return;
            case 6:
                // InstallFragment: the installer's latest progress message.
                ((InstallFragment) target).progressText.setText((String) arg);
                return;
            case 5: {
                // CameraAuthPresenter: the adapter did not answer the credentials check within
                // the wait; it counts as a failed attempt.
                final CameraAuthPresenter presenter = (CameraAuthPresenter) target;
                final CameraDevice device = (CameraDevice) arg;
                presenter.view.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter.isCurrentAuthenticating(device.shadowKeyText)) {
                            presenter.showAuthFailure(device, "timeout");
                            presenter.authenticatingDevice = null;
                            presenter.view.setContainedView(presenter.activeDialog);
                        }
                    }
                });
                return;
            }
        }
    }
}
