package hikvision.setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class AppStatusHandler implements ResponseHandler {
    public final HikCameraSetup device;

    public AppStatusHandler(HikCameraSetup device) {
        this.device = device;
    }

    @Override
    public void onResponse(String response) {
        // whether the main app was found on the device
        boolean foundApp = false;

        if (HikCameraSetup.isSuccessResponse(device, response)) {
            final DigestHttpClient.HttpResponse res = DigestHttpClient.parseResponse(response);
            try {
                JSONObject xmlOutput = XML.toJSONObject(res.body);

                // "App" is either a single object or an array of objects
                JSONArray apps = new JSONArray();
                // getJSONObject throws when App holds an array, which leads to the array read
                // below. If neither read works, apps stays empty.
                try {
                    apps.put(xmlOutput.getJSONObject("AppList").getJSONObject("App"));
                } catch (Exception e) {
                    try {
                        // json body contains an array of apps so let's handle them all
                        apps = xmlOutput.getJSONObject("AppList").getJSONArray("App");
                    } catch (Exception e2) {
                        // no apps could be read
                    }
                }

                // loop through all apps we could find and call the appropriate methods
                for (int i=0; i<apps.length(); i++) {
                    // A missing id, packageName or runStatus throws JSONException. This stops the
                    // loop, leaves the remaining apps unhandled and goes to handleError.
                    JSONObject app = apps.getJSONObject(i);

                    // get the relevant information of the current app
                    int id = app.getInt("id");
                    String packageName = app.getString("packageName");
                    boolean runStatus = app.getBoolean("runStatus");

                    // The main app is configured if it is running, and started otherwise. Either
                    // way it counts as found.
                    if ("Pelvilor".equals(packageName)) {
                        if (runStatus) {
                            device.configureApp();
                        } else {
                            // launch the app if it isn't running
                            HikCameraSetup.startApp(device, id);
                        }
                        // The helper app never sets foundApp, so a list holding only the helper
                        // still ends in the error below.
                        foundApp = true;
                    } else if ("Manyhelper".equals(packageName)) {
                        // start the helper app if it isn't running
                        if (!runStatus) {
                            HikCameraSetup.startApp(device, id);
                        }
                    }
                }
            } catch (JSONException e) {
                device.handleError(e.toString(), false);
                return;
            }
        } else {
            device.handleError(response, false);
            return;
        }

        // Both failure branches above return early, so this is only reached when the app list
        // was read without error.
        if (!foundApp) {
            device.handleError("Couldn't find Sampleapp app: " + response, false);
        }

    }


}
