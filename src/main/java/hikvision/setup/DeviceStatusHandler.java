/*
 * Deletes the given file first, whatever the response. On success it waits, then requests the app
 * list for AppStatusHandler. On failure it reports the error or, for noMemory on later attempts,
 * installs the rescue app.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.IOException;

import app.util.AppUtils;

import java.nio.file.Files;

public class DeviceStatusHandler implements ResponseHandler {
    public final HikCameraSetup device;
    public final File file;

    public DeviceStatusHandler(HikCameraSetup device, File file) {
        this.device = device;
        this.file = file;
    }

    @Override
    public void onResponse(String response) {
        try {
            Files.delete(file.toPath());
        } catch (IOException e) {
            // ignored
        }

        if (HikCameraSetup.isSuccessResponse(device, response)) {
            try {
                // Blocks the calling thread for five seconds before the app status request is
                // sent.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // continue...
            }

            device.updateStatus(AppUtils.getLocalizedString(device.eventSink, R.string.getting_app_status), 75);
            device.httpClient.sendWithBody("GET", "/ISAPI/OpenPlatform/App", null, null, new AppStatusHandler(device));
        } else {
            // the device reports that there is no memory available
            if (response.contains("<subStatusCode>noMemory</subStatusCode>")) {
                // The rescue install runs only for noMemory on at least the second attempt;
                // earlier attempts fall through to handleError.
                if (device.device.attempts >= 2) {
                    HikCameraSetup.installRescueApp(device);
                    return;
                }
            }

            device.handleError(response, false);
        }

    }

}
