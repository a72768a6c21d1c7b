/*
 * Runs the firmware install on its own thread. It downloads the firmware file into the app's files
 * directory and PUTs it to the device. In the response handler it releases the
 * HikCameraSetup.verbose gate, deletes the local file, queues a success or failure event, and
 * reboots according to subStatusCode. Errors go to handleError with false.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.account.ApiClient;
import java.nio.file.Files;
import app.util.AppUtils;

public class FirmwareUpdateThread2 extends Thread {

    public final HikCameraSetup setup;

    public FirmwareUpdateThread2(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void run() {

        setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.downloading_firmware), 30);
        // download the firmware file
        File destFile = new File(PelvilorApplication.appContext.getFilesDir(), setup.firmwareFileName);
        // downloadFile returns null when the download fails. In that case the error is reported
        // and no upload is made.
        final File firmware = ApiClient.downloadFile(setup.device.owner2, destFile.getPath());
        if (firmware == null) {
            setup.handleError("Firmware was null", false);
            return;
        }

        setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.installing_firmware), 35);
        HashMap<String, String> fw_headers = new HashMap<String, String>();
        // The Content-Length header is the file's size in bytes, and the file is sent as raw
        // octets.
        fw_headers.put("Content-Length", String.valueOf(firmware.length()));
        fw_headers.put("Content-Type", "application/octet-stream");
        setup.httpClient.putFile("PUT", "/ISAPI/System/updateFirmware", fw_headers, null, firmware, new ResponseHandler() {

            @Override public void onResponse(String response) {
                // The gate is cleared first so that a waiting AppListCallback can go on, whether
                // this upload succeeded or not.
                HikCameraSetup.verbose = false;

                // The downloaded file is removed after either outcome. A failed delete is ignored.
                try { Files.delete(firmware.toPath()); }
                catch (IOException e) {
                    e.toString();
                }

                if (HikCameraSetup.isSuccessResponse(setup, response)) {

                    JSONObject setupSuccess = new JSONObject();
                    // Network info is read again so that the event carries the current hostname
                    // and address.
                    setup.device.readNetworkInfo();
                    try {
                        setupSuccess.put("name", setup.device.name);
                        setupSuccess.put("hostname", setup.device.hostname);
                        setupSuccess.put("identifier", setup.device.ipAddress);
                        setup.eventSink.getEventTracker().queueEvent(
                                setup.eventSink.getEventTracker().eventBuilder.settingsEvent("camera_setup_firmware_success", setupSuccess), true);
                    }
                    catch (JSONException e) { e.toString(); }

                    DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
                    String data = resp.body;

                    try {
                        JSONObject rebootRequest = XML.toJSONObject(data);
                        // optString returns an empty string when subStatusCode is missing. An
                        // empty code falls through to handleError.
                        String subStatusCode = rebootRequest.getJSONObject("ResponseStatus").optString("subStatusCode");
                        if (subStatusCode != null) {
                            if ("ok".equals(subStatusCode)) { HikCameraSetup.rebootCamera(setup); }
                            else if ("rebootRequired".equals(subStatusCode)) {
                                setup.device.rebooting = true;
                                HikCameraSetup.rebootCamera(setup);
                            } else { setup.handleError(response, false); }
                        }
                    }
                    catch (JSONException e) { setup.handleError(e.toString(), false); }
                } else {
                    // The failure event carries the same name, hostname and address fields as the
                    // success event.
                    JSONObject setupSuccess = new JSONObject();
                    try {
                        setupSuccess.put("name", setup.device.name);
                        setupSuccess.put("hostname", setup.device.hostname);
                        setupSuccess.put("identifier", setup.device.ipAddress);
                    } catch (JSONException e) { e.toString(); }
                    setup.eventSink.getEventTracker().queueEvent(setup.eventSink.getEventTracker().eventBuilder.settingsEvent("camera_setup_firmware_failed", setupSuccess), true);
                    setup.handleError(response, false);
                }
            }

        });
    }

}
