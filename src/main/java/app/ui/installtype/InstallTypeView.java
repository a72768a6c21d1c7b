/*
 * The display states the presenter switches between; InstallTypeFragment implements each one by
 * posting a runnable to the UI thread.
 */
package app.ui.installtype;

import app.view.BaseView;

public interface InstallTypeView extends BaseView {

    void showScanningStatus();

    void hideRecorderButtons();

    void showConnectionError();

    void showTimeout();

    void showRecorderButtons();

    void showCheckingConnection();


}
