/*
 * After the previous step succeeds, sets the camera clock to the phone's current local time and
 * time zone with a PUT to /ISAPI/System/time, handing the reply to TimeZoneSyncCallback. A failed
 * response goes to setup.handleError.
 */
package hikvision.setup;

import app.http.HttpHeaders;
import app.io.IoUtils;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TimeSettingHandler implements ResponseHandler {

    public final HikCameraSetup setup;

    public TimeSettingHandler(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {

        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink,
                    R.string.setting_time), 22);
            Calendar calendar = Calendar.getInstance();
            // Locale.US keeps the digits ASCII whatever the phone's language. The pattern carries
            // no zone offset, so the zone travels separately in the timeZone element from
            // IoUtils.getTimeZoneString.
            SimpleDateFormat localTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String requestString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Time>"
                    + "<timeMode>manual</timeMode>"
                    + "<localTime>" + localTimeFormat.format(calendar.getTime()) + "</localTime>"
                    + "<timeZone>" + IoUtils.getTimeZoneString() + "</timeZone>"
                    + "</Time>";
            Map<String, String> requestHeaders = new HashMap<>();
            // Content-Length is computed from this exact string, so the body must not change after
            // this call.
            HttpHeaders.putBodyHeaders(requestString, requestHeaders, "Content-Length",
                    "Content-Type", "application/xml");
            setup.httpClient.sendWithBody("PUT", "/ISAPI/System/time", requestHeaders,
                    requestString, new TimeZoneSyncCallback(setup));
        } else {
            setup.handleError(response, false);
        }

    }

}
