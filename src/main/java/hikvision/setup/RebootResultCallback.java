package hikvision.setup;

/**
 * After a reboot request, a success reply moves the manager on to configureApp. Any other reply
 * goes to handleError with the raw response and false.
 */
public class RebootResultCallback implements ResponseHandler {

  public final HikCameraSetup manager;

  public RebootResultCallback(HikCameraSetup manager) {
    this.manager = manager;
  }

  @Override
  public void onResponse(String response) {
    if (HikCameraSetup.isSuccessResponse(manager, response)) {
      manager.configureApp();
    } else {
      manager.handleError(response, false);
    }
  }
}
