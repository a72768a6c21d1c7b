package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.IOException;

import java.nio.file.Files;
import app.util.AppUtils;

/**
 * The temporary file is deleted first, whatever the response, and a failed delete does not stop
 * the flow.
 */
public class AppFileCleanupCallback implements ResponseHandler {
    public final HikCameraSetup setup;
    public final File file;

    public AppFileCleanupCallback(HikCameraSetup setup, File file) {
        this.setup = setup;
        this.file = file;
    }

    @Override
    public void onResponse(String response) {
        try {
            Files.delete(file.toPath());
        } catch (IOException ex) {
            // the temporary file is left behind
        }
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            try {
                // Blocks the calling thread for 5 s before querying app status at 70% progress.
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                // pass
            }
            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.getting_app_status), 70);
            setup.httpClient.sendWithBody("GET", "/ISAPI/OpenPlatform/App", null, null, new RescueAppStatusCallback(setup));
        } else {
            setup.handleError(response, false);
        }
    }
}
