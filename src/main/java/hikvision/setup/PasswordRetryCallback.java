package hikvision.setup;

import app.account.PopupDialogFragment;

/**
 * Closes the "credentials not accepted" message by asking for the password again.
 */
public class PasswordRetryCallback implements PopupDialogFragment.DialogCallback {
    public final HikCameraSetup setup;

    public PasswordRetryCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResult(int result) {
        setup.promptPassword();
    }

    @Override
    public void onShown() {
    }
}
