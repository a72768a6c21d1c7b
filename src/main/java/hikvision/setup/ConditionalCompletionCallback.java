package hikvision.setup;

public class ConditionalCompletionCallback implements ResponseHandler {
    public final HikCameraSetup setup;
    public final boolean rebootOnSuccess;
    public final boolean reportFailure;

    public ConditionalCompletionCallback(HikCameraSetup setup, boolean rebootOnSuccess, boolean reportFailure) {
        this.setup = setup;
        this.rebootOnSuccess = rebootOnSuccess;
        this.reportFailure = reportFailure;
    }

    @Override
    public void onResponse(String response) {
        // On success it continues to checkAccountStatus only when rebootOnSuccess is set. On
        // failure it stays silent unless reportFailure is set.
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            if (rebootOnSuccess) {
                setup.checkAccountStatus();
            }
        } else {
            if (reportFailure) {
                setup.handleError(response, false);
            }
        }
    }
}
