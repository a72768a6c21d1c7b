/*
 * Sets up a CameraDevice with a Hikvision IP-camera profile and supplies fixed username and
 * password reset values, a default icon and the shadow type.
 */
package hikvision.setup;

import app.device.CameraDevice;

public class HikvisionDefaultDevice extends CameraDevice {

  public HikvisionDefaultDevice() {
    manufacturer = "hikvision";
    deviceKind = "IPC";
    name = "Device";
  }

  @Override
  public void resetUsername() {
    username = "admin";
  }

  @Override
  public void resetPassword() {
    password = "12345";
  }

  @Override
  public String getDefaultIconUrl() {
    return "drawable://2131231033";
  }

  @Override
  public String getDefaultShadowType() {
    return "hikvision-ipc";
  }
}
