/*
 * Downloads the firmware file named by the setup task into app storage for the device owner, then
 * uploads it to the camera with an authenticated PUT and acts on the camera's XML reply. Before
 * the upload it reports an installing status and progress 0.35. The downloaded file is deleted as
 * soon as any reply arrives. A subStatusCode of ok continues to the capability check,
 * rebootRequired restarts the recorder, and any other reply or parse failure ends in reportError.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.account.ApiClient;
import app.util.AppUtils;

import java.nio.file.Files;

import app.dvr.SetupListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class FirmwareUpdateThread extends Thread {

  public final RecorderSetup task;

  public FirmwareUpdateThread(RecorderSetup task) {
    this.task = task;
  }

  @Override
  public void run() {
    File firmware =
            new File(PelvilorApplication.appContext.getFilesDir(), task.firmwareFileName);
    final File file = ApiClient.downloadFile(task.device.owner2, firmware.getPath());
    // A null download ends in reportError without contacting the camera.
    if (file != null) {
      String status = AppUtils
              .getLocalizedString(PelvilorApplication.appContext, R.string.installing_firmware);
      SetupListener listener = task.listener;
      if (listener != null) {
        listener.onInstallStatus(status);
      }
      SetupListener progressListener = task.listener;
      if (progressListener != null) {
        progressListener.onProgress(0.35f);
      }
      HashMap<String, String> headers = new HashMap<String, String>();
      // Content-Length is needed because DigestHttpClient writes no length of its own; it is the
      // full file size.
      headers.put("Content-Length", String.valueOf(file.length()));
      headers.put("Content-Type", "application/octet-stream");
      task.client.putFile("PUT", "/ISAPI/System/updateFirmware", headers,
              null, file, new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                  try {
                    // Deleted before the reply is examined, so the file is also gone after an
                    // error.
                    Files.delete(file.toPath());
                  } catch (IOException e) {
                    e.toString();
                  }
                  if (task.isOkResponse(response)) {
                    DigestHttpClient.HttpResponse httpResponse =
                            DigestHttpClient.parseResponse(response);
                    try {
                      JSONObject json = XML.toJSONObject(httpResponse.body);
                      JSONObject status = json.getJSONObject("ResponseStatus");
                      String sub = status.optString("subStatusCode");
                      // optString returns an empty string rather than null when the key is
                      // missing, so a missing subStatusCode falls through to reportError.
                      if (sub != null) {
                        if ("ok".equals(sub)) {
                          RecorderSetup.checkCapabilities(task);
                        } else if ("rebootRequired".equals(sub)) {
                          task.restartRecorder();
                        } else {
                          task.reportError(response);
                        }
                      }
                    } catch (JSONException e) {
                      task.reportError(e.toString());
                    }
                  } else {
                    task.reportError(response);
                  }
                }
              });
    } else {
      task.reportError("Firmware was null");
    }
  }
}
