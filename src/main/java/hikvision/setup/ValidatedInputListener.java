/*
 * Continues camera setup once a response arrives: a success response installs the app on the
 * setup, and any other is passed to handleError with false.
 */
package hikvision.setup;

public class ValidatedInputListener
implements ResponseHandler {
    public final HikCameraSetup setup;

    public ValidatedInputListener(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        boolean verbose = HikCameraSetup.verbose;
        if (HikCameraSetup.isSuccessResponse(this.setup, response)) {
            HikCameraSetup.installApp(this.setup);
        } else {
            this.setup.handleError(response, false);
        }
    }
}
