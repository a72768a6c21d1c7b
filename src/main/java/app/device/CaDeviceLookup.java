package app.device;

import app.account.AccountManager;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;

public class CaDeviceLookup {
  public final CameraDevice device;
  public String slotIndex;
  public String token;
  public String host;
  public String label;
  public boolean active;

  public CaDeviceLookup(CameraDevice device) {
    this.device = device;
  }

  /**
   * Looks for the first active account camera named after ipAddress and the slot, e.g. ipAddress
   * "cam" with slotIndex "3" gives "cam@03-CA". Returns null if none match. A non-numeric
   * slotIndex throws NumberFormatException.
   */
  public app.account.CameraDevice findCaDevice() {
    String targetName = String.format(
      "%s@%02d-CA", this.device.ipAddress, Integer.parseInt(slotIndex)
    );
    for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
      app.account.CameraDevice camera = AccountManager.instance.devices.get(i);
      if (camera.isActiveState() && this.device.nameEquals(camera, targetName)) {
        return camera;
      }
    }
    return null;
  }

  /**
   * False when no camera matches or the match has no serial number.
   */
  public boolean matchesCaDevice(CameraDevice pairedDevice) {
    app.account.CameraDevice cameraDevice = findCaDevice();
    if (cameraDevice == null || cameraDevice.serialNumber == null) {
      return false;
    }
    return cameraDevice.serialNumber.equals(pairedDevice.serialNumber);
  }

  /** Active: a channel of the paired device's cameras, or one that the adapter reports active. */
  public boolean isActive(CameraDevice pairedDevice, AwsIotShadow.Channel reported) {
    return matchesCaDevice(pairedDevice) || Boolean.TRUE.equals(reported.getActive());
  }
}
