package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import app.io.IoUtils;
import app.http.HttpHeaders;
import app.util.AppUtils;

/**
 * One step of the setup chain. On success it switches the camera to NTP mode in the phone's time
 * zone at 25% progress, then continues with NtpServersCallback.
 */
public class TimeZoneSyncCallback implements ResponseHandler {
    public final HikCameraSetup setup;

    public TimeZoneSyncCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.enabling_ntp), 25);
            String tzBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Time>" +
                    "<timeMode>NTP</timeMode>" +
                    "<timeZone>" + IoUtils.getTimeZoneString() + "</timeZone>" +
                    "</Time>";
            final HashMap<String, String> tzHeaders = new HashMap<>();
            // The helper fills the Content-Length and Content-Type headers from the body.
            HttpHeaders.putBodyHeaders(tzBody, tzHeaders,
                    "Content-Length", "Content-Type", "application/xml");
            setup.httpClient.sendWithBody("PUT", "/ISAPI/System/time", tzHeaders, tzBody, new NtpServersCallback(setup));
        } else {
            setup.handleError(response, false);
        }
    }
}
