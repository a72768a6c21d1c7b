package hikvision.setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Reads the camera's installed apps after the app download: an installed Pelvilor app is stopped
 * and reinstalled, otherwise the app is installed.
 */
public class InstalledAppsCallback implements ResponseHandler {
    public final HikCameraSetup setup;

    public InstalledAppsCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        if (!HikCameraSetup.isSuccessResponse(setup, response)) {
            setup.handleError(response, false);
            return;
        }
        DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
        try {
            JSONObject appList = XML.toJSONObject(httpResponse.body).optJSONObject("AppList");
            JSONArray apps = new JSONArray();
            // A single App converts to an object and several to an array.
            if (appList != null && appList.optJSONArray("App") != null) {
                apps = appList.getJSONArray("App");
            } else if (appList != null && appList.optJSONObject("App") != null) {
                apps.put(appList.getJSONObject("App"));
            }
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if ("Pelvilor".equals(app.optString("packageName"))) {
                    HikCameraSetup.stopExistingAppForReinstall(setup, app.getInt("id"));
                    return;
                }
            }
            HikCameraSetup.installApp(setup);
        } catch (JSONException e) {
            setup.handleError(e.toString(), false);
        }
    }
}
