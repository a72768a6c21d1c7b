/*
 * Handles a reply to an activation-status request during recorder setup and decides whether to go
 * on to the capability check or to ask again. If the XML body reports activation, or at least 180
 * seconds have passed since the device's updatedTime, it waits 80 seconds and calls
 * RecorderSetup.checkCapabilities. Otherwise it waits 5 seconds and calls
 * RecorderSetup.checkActivation, so polling repeats until one of those conditions holds. An
 * explicit false or a parse failure ends the flow through reportError.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import app.dvr.SetupListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ActivationCallback implements ResponseHandler {

  public final RecorderSetup task;

  public ActivationCallback(RecorderSetup task) {
    this.task = task;
  }

  @Override
  public void onResponse(String response) {
    boolean success = false;
    // A reply that fails isOkResponse is not an error here; success stays false and the
    // elapsed-time check below decides.
    if (task.isOkResponse(response)) {
      DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
      try {
        JSONObject json = XML.toJSONObject(httpResponse.body);
        JSONObject activation = json.getJSONObject("ActivateStatus");
        success = activation.getBoolean("Activated");
        if (!success) {
          task.reportError("Not activated after camera reboot.");
          return;
        }
      } catch (JSONException e) {
        task.reportError(e.toString());
        return;
      }
    }
    // Both sides are in seconds. For example, with updatedTime 1000 and a current time of 1180 the
    // difference is 180, so the capability check runs even though the device never confirmed
    // activation.
    boolean timeDiff =
            (System.currentTimeMillis() / 1000L - task.device.updatedTime) >= 180;
    if (success || timeDiff) {
      // Show message whilst waiting for the new services to start.
      task.device.rebooting = false;
      String status = AppUtils
              .getLocalizedString(PelvilorApplication.appContext, R.string.initialising);
      SetupListener listener = task.listener;
      if (listener != null) {
        listener.onInstallStatus(status);
      }
      try {
        // Blocks this callback's thread for 80 seconds before probing capabilities. An interrupt
        // only cuts the wait short and does not skip the call.
        Thread.sleep(80 * 1000);
      } catch (InterruptedException e) {
      }
      RecorderSetup.checkCapabilities(task);
    } else {
      try {
        // Short pause so the re-poll does not hit the device in a tight loop.
        Thread.sleep(5 * 1000);
      } catch (InterruptedException e) {
      }
      RecorderSetup.checkActivation(task);
    }
  }
}
