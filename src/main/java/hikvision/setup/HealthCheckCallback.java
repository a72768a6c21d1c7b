/*
 * Polls the camera's install state and decides how to continue. It parses the JSON health_check
 * object from the reply and queues it as a settings event tagged with the device session id. If
 * the check was tested and the camera is configured, authorised and reachable, setup finishes. A
 * tested but failing result advances step and retries verifyInstall after 6 seconds, until step
 * exceeds 5 and an error is raised. An untested result or an unusable reply retries after 3
 * seconds without advancing step.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCheckCallback implements ResponseHandler {

  public final HikCameraSetup manager;

  public HealthCheckCallback(HikCameraSetup manager) {
    this.manager = manager;
  }

  @Override
  public void onResponse(String response) {
    boolean tested = false;
    if (HikCameraSetup.isSuccessResponse(manager, response)) {
      DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
      try {
        // This reply is parsed as JSON, unlike the XML replies elsewhere in setup.
        JSONObject json = new JSONObject(httpResponse.body);
        JSONObject health = json.getJSONObject("health_check");
        tested = health.getBoolean("tested");
        boolean configured = health.getBoolean("configured");
        boolean authorised = health.getBoolean("authorised");
        boolean reachable = health.getBoolean("reachable");
        // Adds the session id so the queued event identifies the device.
        health.put("device", manager.device.sessionId);
        manager.eventSink.getEventTracker().queueEvent(
                manager.eventSink.getEventTracker().eventBuilder.settingsEvent("camera_health_check", health), true);
        if (tested) {
          // step advances only on tested replies. For example, a step of 5 becomes 6 here and the
          // error is raised instead of another retry.
          manager.step++;
          // The configuration and authorisation checks come before reachability, so a camera
          // failing both reports the configuration error.
          if (!configured || !authorised) {
            if (manager.step > 5) {
              manager.handleError(String.format(
                      AppUtils.getLocalizedString(manager.eventSink, R.string.not_configured_properly),
                      manager.device.name), true);
            } else {
              (new Thread(){
                @Override
                public void run() {
                  try {
                    Thread.sleep(6000);
                  } catch (InterruptedException e) {
                  }
                  HikCameraSetup.verifyInstall(manager);
                }
              }).start();
            }
          } else if (!reachable) {
            if (manager.step > 5) {
              manager.handleError(String.format(AppUtils
                      .getLocalizedString(manager.eventSink,
                              R.string.finished_installing_cannot_connect),
                      AppUtils.getAppLabel(), manager.device.name), true);
            } else {
              (new Thread(){
                @Override
                public void run() {
                  try {
                    Thread.sleep(6000);
                  } catch (InterruptedException e) {
                  }
                  HikCameraSetup.verifyInstall(manager);
                }
              }).start();
            }
          } else {
            HikCameraSetup.finishSetup(manager);
          }
        }
      } catch (JSONException e) {
        // A parse failure before tested is read leaves tested false, so the 3-second retry below
        // follows.
        e.toString();
      }
    }
    // This retry does not advance step, so untested replies are not limited by the count of 5.
    if (!tested) {
      (new Thread(){
          @Override
          public void run() {
            try {
              Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            HikCameraSetup.verifyInstall(manager);
          }
        }).start();
    }
  }
}
