package hikvision.setup;

public class AppInstallCallback implements ResponseHandler {
    public final HikCameraSetup setup;
    public final int appId;

    public AppInstallCallback(HikCameraSetup setup, int appId) {
        this.setup = setup;
        this.appId = appId;
    }

    @Override
    public void onResponse(String response) {
        // skipRescue is set before the 3 s pause. The app is then deleted with both flags true.
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.skipRescue = true;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }
            HikCameraSetup.deleteApp(setup, appId, true, true);
        } else {
            setup.handleError(response, false);
        }
    }
}
