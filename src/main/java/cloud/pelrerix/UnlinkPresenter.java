/*
 * Coordinates unlinking through the device's IoT shadow. Shadow messages are ignored until
 * waitingForUninstall is set. After that, when the uninstall action is cleared and uninstalling is
 * false, the timeout monitor is released, the wait flag is cleared and finishUnlink runs.
 * finishUnlink clears devices, dismisses the progress dialog held in stepHolder and shows success.
 * onDestroy disposes the monitor's scheduler and disconnects MQTT.
 */
package cloud.pelrerix;

import java.util.HashSet;

import app.addcamera.TimeoutMonitor;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;
import crash.CrashReportHolder;
import dialog.MessageDialogFragment;
import shadow.IotShadowManager;
import shadow.ShadowMessages;

public class UnlinkPresenter extends DevicePresenterBase<UnlinkView> {

  /**
   * Holds the dialog from getContainedView, stored by UnlinkResultHandler when the request
   * subscribes.
   */
  public final CrashReportHolder stepHolder = new CrashReportHolder(6);
  public boolean uninstalling;
  public boolean waitingForUninstall = false;
  public final TimeoutMonitor cache = new TimeoutMonitor();

  public UnlinkPresenter(UnlinkView view, DevicePresenter devicePresenter) {
    super(view, devicePresenter);
  }

  @Override
  public void onMessage(String pathOrTopic, String action) {
    if (!this.waitingForUninstall)
      return;
    if (!this.uninstalling && ShadowMessages.isActionCleared(action, "uninstall")) {
      this.cache.releaseMonitor(getDevice());
      // Clearing the flag makes later messages return early, so finishUnlink runs once per wait.
      this.waitingForUninstall = false;
      finishUnlink();
      getCallback().logMessage("unlink_adapter", "uninstall_action_success");
    }
  }

  public final void finishUnlink() {
    // Passes an empty set as the devices to keep.
    ShadowMessages.clearDevicesNotIn(getHost(), getCallback(), new HashSet<>());
    view.setContainedView((MessageDialogFragment) stepHolder.value);
    view.showUnlinkSuccess();
  }

  @Override
  public void onDestroy()
  {
    this.cache.scheduler.dispose();
    IotShadowManager host = (IotShadowManager) getHost();
    // The listener and connected flag are reset before the MQTT disconnect, and the base cleanup
    // runs last.
    host.connectionListener = null;
    if (host.connected) {
      host.connected = false;
    }
    host.mqttClient.disconnect();
    super.onDestroy();
  }
}
