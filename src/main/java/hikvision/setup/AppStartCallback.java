package hikvision.setup;

/**
 * After a successful start, waits 5 s on the calling thread and then stops the same app.
 */
public class AppStartCallback implements ResponseHandler {
    public final HikCameraSetup setup;
    public final int appId;

    public AppStartCallback(HikCameraSetup setup, int appId) {
        this.setup = setup;
        this.appId = appId;
    }

    @Override
    public void onResponse(String response) {
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
            }
            HikCameraSetup.stopRescueApp(setup, appId);
        } else {
            setup.handleError(response, false);
        }
    }

}
