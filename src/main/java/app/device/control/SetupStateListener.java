/*
 * Receives setup record changes; dispatchAll sends each cached record through notifyUpdated with
 * value 1.
 */
package app.device.control;

import app.setup.state.SetupRecord;

public interface SetupStateListener {
    void notifyChanged(SetupRecord record, int value, boolean flag);

    void notifyUpdated(SetupRecord record, int value);
}
