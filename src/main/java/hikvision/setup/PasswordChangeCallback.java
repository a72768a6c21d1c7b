package hikvision.setup;

/**
 * Reports the result of a password-change request. A success reply passes the manager's device to
 * its callback; any other reply raises the password_change_unsuccessful event with no data.
 */
public class PasswordChangeCallback implements ResponseHandler {

  public final HikCameraSetup manager;

  public PasswordChangeCallback(HikCameraSetup manager) {
    this.manager = manager;
  }

  @Override
  public void onResponse(String response) {
    if (HikCameraSetup.isSuccessResponse(manager, response)) {
      manager.callback.onDevice(manager.device);
    } else {
      manager.callback.onEvent("password_change_unsuccessful", null);
    }
  }
}
