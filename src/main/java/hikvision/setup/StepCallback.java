/*
 * Turns a dialog choice into a setup step. Result 0 marks the device as needing rescue and
 * rechecks the account. Result 1 reports failure and leaves rescueRequired unchanged. Any other
 * result clears rescueRequired and then reports failure. onShown does nothing.
 */
package hikvision.setup;

import app.account.PopupDialogFragment;

public class StepCallback implements PopupDialogFragment.DialogCallback {

    public final HikCameraSetup setup;

    public StepCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResult(int result) {
        if (result == 0) {
            setup.device.rescueRequired = true;
            setup.checkAccountStatus();
            return;
        }
        if (result == 1) {
            setup.updateStatus("FAILURE", -2);
            return;
        }
        setup.device.rescueRequired = false;
        setup.updateStatus("FAILURE", -2);
    }

    @Override
    public void onShown() { }

}
