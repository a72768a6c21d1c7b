package app.ui.installtype;

import app.devices.DeviceContainer;

/**
 * Screen updates the install-type presenter drives.
 */
public interface InstallTypeView extends DeviceContainer {

    void showScanningStatus();

    void hideRecorderButtons();

    void showConnectionError();

    void showTimeout();

    void showRecorderButtons();

    void showCheckingConnection();


}
