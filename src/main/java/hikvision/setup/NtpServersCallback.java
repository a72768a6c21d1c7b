package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

/**
 * Same NTP server body as NtpServerCallback, at 26% progress. This one continues setup with
 * CapabilitiesHandler and reports failure through handleError.
 */
public class NtpServersCallback implements ResponseHandler {
    public final HikCameraSetup setup;

    public NtpServersCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.enabling_ntp), 26);
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NTPServerList><NTPServer><id>1</id><addressingFormatType>hostname</addressingFormatType><hostName>pool.ntp.org</hostName><portNo>123</portNo><synchronizeInterval>1440</synchronizeInterval></NTPServer></NTPServerList>";
            Map<String, String> headers = new HashMap<>();
            // body.length() counts chars. It matches the byte count only because the body is pure
            // ASCII.
            headers.put("Content-Length", Integer.toString(body.length()));
            headers.put("Content-Type", "application/xml");
            setup.httpClient.sendWithBody("PUT", "/ISAPI/System/time/ntpServers", headers, body, new CapabilitiesHandler(setup));
        } else {
            setup.handleError(response, false);
        }
    }
}
