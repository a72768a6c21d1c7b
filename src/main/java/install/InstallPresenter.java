/*
 * Holds the CloudInstaller for the install screen and a started flag that InstallFragment sets, so
 * the install or uninstall starts once per presenter.
 */
package install;

import app.device.setup.CloudInstaller;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;

import app.view.BaseView;

public class InstallPresenter extends DevicePresenterBase {
    public boolean started = false;
    public final CloudInstaller installController;

    public InstallPresenter(BaseView callbacks, DevicePresenter devicePresenter, CloudInstaller installController) {
        super(callbacks, devicePresenter);
        this.installController = installController;
    }

}
