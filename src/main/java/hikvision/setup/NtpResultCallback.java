package hikvision.setup;

import app.camera.CameraConfigListener;

/**
 * Maps the request outcome onto the listener. callback must be a TimeSyncListener, or the cast
 * throws ClassCastException.
 */
public class NtpResultCallback implements ResponseHandler {
    public final HikCameraSetup setup;
    public final CameraConfigListener callback;

    public NtpResultCallback(HikCameraSetup setup, CameraConfigListener callback) {
        this.setup = setup;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            callback.onConfigured();
        } else {
            callback.onConfigFailed();
        }
    }
}
