/*
 * Reads the camera's admin-access protocol list to record its HTTP and RTSP ports on setup.device,
 * then moves setup on by requesting /ISAPI/System/deviceInfo with a DeviceInfoHandler. A failed
 * response goes to setup.handleError instead.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class AdminAccessHandler implements ResponseHandler {

    public final HikCameraSetup setup;

    public AdminAccessHandler(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {

        if (HikCameraSetup.isSuccessResponse(setup, response)) {

            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            try {
                JSONObject jsonSystem = XML.toJSONObject(httpResponse.body);
                jsonSystem = jsonSystem.getJSONObject("AdminAccessProtocolList");
                // XML.toJSONObject turns a repeated element into an array but a lone element into
                // an object, so a single entry is wrapped in a one-item array to share the loop
                // below.
                JSONArray adminAccessProtocol = jsonSystem.optJSONArray("AdminAccessProtocol");
                if (adminAccessProtocol == null) {
                    adminAccessProtocol = new JSONArray().put(jsonSystem.getJSONObject("AdminAccessProtocol"));
                }
                for (int j = 0; j < adminAccessProtocol.length(); j++) {
                    JSONObject jsonObject = (JSONObject) adminAccessProtocol.get(j);
                    // Entries lacking either key are skipped. HTTP with portNo 80 and RTSP with
                    // portNo 554 set httpPort to 80 and rtspPort to 554, and a later entry for the
                    // same protocol overwrites an earlier one.
                    if (jsonObject.has("protocol") && jsonObject.has("portNo")) {
                        if (jsonObject.getString("protocol").equals("HTTP")) {
                            setup.device.httpPort = jsonObject.optInt("portNo");
                        }
                        if (jsonObject.getString("protocol").equals("RTSP")) {
                            setup.device.rtspPort = jsonObject.optInt("portNo");
                        }
                    }
                }
            } catch (JSONException e) {
                // ports stay at their defaults
            }

            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink,
                    R.string.getting_device_information), 27);
            setup.httpClient.sendWithBody("GET", "/ISAPI/System/deviceInfo",
                    null, null, new DeviceInfoHandler(setup));

        } else {
            setup.handleError(response, false);
        }
    }

}
