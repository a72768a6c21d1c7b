package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import java.util.HashMap;
import java.util.Map;

import app.camera.CameraConfigListener;
import app.util.AppUtils;

/**
 * Variant that reports to a CameraConfigListener instead of continuing setup. callback must be a
 * TimeSyncListener, or the casts throw ClassCastException.
 */
public class NtpServerCallback implements ResponseHandler {
    public final HikCameraSetup setup;
    public final CameraConfigListener callback;

    public NtpServerCallback(HikCameraSetup setup, CameraConfigListener callback) {
        this.setup = setup;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.enabling_ntp), 26);
            // Sets a single NTP server, pool.ntp.org on port 123, at 26% progress.
            String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NTPServerList><NTPServer><id>1</id><addressingFormatType>hostname</addressingFormatType><hostName>pool.ntp.org</hostName><portNo>123</portNo><synchronizeInterval>1440</synchronizeInterval></NTPServer></NTPServerList>";
            Map<String, String> headers = new HashMap<>();
            // body.length() counts chars. It equals the byte count only because the body is pure
            // ASCII.
            headers.put("Content-Length", Integer.toString(body.length()));
            headers.put("Content-Type", "application/xml");
            setup.httpClient.sendWithBody("PUT", "/ISAPI/System/time/ntpServers", headers, body, new NtpResultCallback(setup, callback));
        } else {
            callback.onConfigFailed();
        }
    }
}
