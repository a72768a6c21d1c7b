/*
 * Passes each response to HikCameraSetup.isSuccessResponse and discards the boolean, so no next
 * step depends on the outcome.
 */
package hikvision.setup;

public class ResponseCheckCallback implements ResponseHandler {

    public final HikCameraSetup setup;

    public ResponseCheckCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        HikCameraSetup.isSuccessResponse(this.setup, response);
    }

}
