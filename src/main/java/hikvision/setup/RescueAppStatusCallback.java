package hikvision.setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Looks for the Manyrescue app and toggles its run state. It deletes Manyhelper and Pelvilor
 * entries, and reports an error when Manyrescue is absent.
 */
public class RescueAppStatusCallback implements ResponseHandler {
    public final HikCameraSetup setup;

    public RescueAppStatusCallback(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        boolean rescuePresent = false;
        if (HikCameraSetup.isSuccessResponse(setup, response)) {
            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            JSONArray apiList;
            try {
                JSONObject jsonRoot = XML.toJSONObject(httpResponse.body);
                apiList = new JSONArray();
                // XML-to-JSON yields an object for a single App and an array for several. The
                // single form is tried first, then the array; with neither, the list stays empty.
                try {
                    apiList.put(jsonRoot.getJSONObject("AppList").getJSONObject("App"));
                } catch (Exception ex) {
                    try {
                        apiList = jsonRoot.getJSONObject("AppList").getJSONArray("App");
                    } catch (Exception ex2) {
                        // no app entries; the list stays empty
                    }
                }
                // Each entry needs id, packageName and runStatus. A missing one throws
                // JSONException and goes to handleError.
                for (int i = 0; i < apiList.length(); i++) {
                    JSONObject app = apiList.getJSONObject(i);
                    int appId = app.getInt("id");
                    String appName = app.getString("packageName");
                    boolean running = app.getBoolean("runStatus");
                    if ("Manyrescue".equals(appName)) {
                        // A running app is stopped after 5 s, and a stopped one is started after 2
                        // s.
                        if (running) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException ex) {
                                // pass
                            }
                            HikCameraSetup.stopRescueApp(setup, appId);
                        } else {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                                // pass
                            }
                            HikCameraSetup.startRescueApp(setup, appId);
                        }
                        rescuePresent = true;
                    } else if ("Manyhelper".equals(appName) || "Pelvilor".equals(appName)) {
                        HikCameraSetup.deleteApp(setup, appId, false, false);
                    }
                }
            } catch (JSONException ex) {
                setup.handleError(ex.toString(), false);
            }
        } else {
            setup.handleError(response, false);
        }
        // This check runs on every path that did not see Manyrescue, including after an error
        // above, so handleError can be called twice.
        if (!rescuePresent) {
            setup.handleError("Manyrescue app not present when trying to launch it: " + response, false);
        }
    }
}
