/*
 * Checks that the previous step's response succeeded, then posts the capabilities status and
 * requests /ISAPI/System/capabilities, handing the reply to DeviceCapabilitiesHandler. Otherwise
 * it passes the raw response to setup.handleError with false.
 */
package hikvision.setup;

import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

public class CapabilitiesHandler implements ResponseHandler {

    public final HikCameraSetup setup;

    public CapabilitiesHandler(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {

        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink,
                    R.string.checking_capabilities), 27);
            setup.httpClient.sendWithBody("GET", "/ISAPI/System/capabilities", null, null,
                    new DeviceCapabilitiesHandler(setup));
        } else {
            setup.handleError(response, false);
        }

    }

}
