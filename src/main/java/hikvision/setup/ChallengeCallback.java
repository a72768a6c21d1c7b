package hikvision.setup;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

/**
 * Answer to the activation challenge. The device returns a key encrypted for the public key sent
 * with the challenge; the app holds no private key for it, so an inactive camera can't be
 * activated here and setup ends asking for the camera to be activated first.
 */
public class ChallengeCallback implements ResponseHandler {
    public final HikCameraSetup setup;

    public ChallengeCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        if (!HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.handleError(response, false);
            return;
        }
        setup.handleError(AppUtils.getLocalizedString(setup.eventSink, R.string.na_please_activate_device), true);
    }
}
