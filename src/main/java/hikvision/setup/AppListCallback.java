/*
 * Reads the device's installed-app list and stops the matching apps. Whatever the reply, it then
 * reaches the wait and the firmware thread. The static flag HikCameraSetup.verbose acts as a
 * one-at-a-time gate. This callback waits until the flag is false, sets it, and starts
 * FirmwareUpdateThread2. That thread's upload handler clears the flag again.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.util.AppUtils;

/**
 * Stops running Pelvilor or Manyhelper apps before a firmware install. It then waits and starts
 * FirmwareUpdateThread2.
 */
public class AppListCallback implements ResponseHandler {

    public final HikCameraSetup setup;

    public AppListCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        // A failed listing only skips stopping apps; the firmware update still goes ahead below.
        if (HikCameraSetup.isSuccessResponse(this.setup, response)) {
            DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
            String data = resp.body;

            try {
                JSONObject installInfo = XML.toJSONObject(data);

                JSONArray appsInstalled = new JSONArray();
                // A single App arrives as an object and several as an array. If neither form
                // parses, the list is empty and nothing is stopped.
                try { appsInstalled.put(installInfo.getJSONObject("AppList").getJSONObject("App")); }
                catch (Exception e) {
                    try { appsInstalled = installInfo.getJSONObject("AppList").getJSONArray("App"); }
                    catch (Exception arrayError) {
                        arrayError.toString();
                    }
                }

                for (int i = 0; i < appsInstalled.length(); i++) {
                    JSONObject appInfo = appsInstalled.getJSONObject(i);
                    appInfo.toString();
                    // getInt, getString and getBoolean throw when a field is missing. The throw
                    // jumps to the catch below, so any apps after that entry are not checked.
                    int appId = appInfo.getInt("id");
                    String appName = appInfo.getString("packageName");
                    boolean running = appInfo.getBoolean("runStatus");

                    String.format("getInstalledAppsBeforeFirmwareInstall. appId: %s, appName: %s, running: %s", appId, appName, running);

                    // Names must match exactly, and only apps reported as running are stopped.
                    if (("Pelvilor".equals(appName) || "Manyhelper".equals(appName)) && running) {
                        HikCameraSetup.stopExistingApp(this.setup, appId);
                    }
                }
            }
            catch (JSONException e) {
                // an unreadable app list does not stop the firmware update
            }
        }

        // Status is shown during a fixed 5 second pause before the upload starts.
        setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.waiting), 31);
        try { Thread.sleep(5000); } catch (InterruptedException e) { e.printStackTrace(); }
        setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.waiting), 30);

        // Polls once a second until an earlier upload's response handler has cleared the flag. It
        // then claims the flag before starting the next thread.
        while (HikCameraSetup.verbose) {
            try { Thread.sleep(1000); } catch (InterruptedException e) { }
        }
        HikCameraSetup.verbose = true;
        new FirmwareUpdateThread2(setup).start();
    }

}
