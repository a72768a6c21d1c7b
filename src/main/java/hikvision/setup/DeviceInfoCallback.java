/*
 * Starts the device-login chain by reading DeviceInfo into a new JSON object. The manufacturer is
 * fixed, and the serial, model, firmware version and device type come from the reply. It then
 * requests adminAccesses with an AdminAccessCallback that holds this object and the JSON. The
 * setup context and LoginCallback are kept here for later stages to reach through parent. Any
 * failure goes to reportAdminAccess and stops the chain.
 */
package hikvision.setup;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.login.LoginCallback;

public class DeviceInfoCallback implements ResponseHandler {

    public final RecorderSetup context;
    public final LoginCallback callback;

    public DeviceInfoCallback(RecorderSetup context, LoginCallback parent) {
        this.context = context;
        this.callback = parent;
    }

    @Override public void onResponse(String response) {
        if (!context.isOkResponse(response)) {
            RecorderSetup.reportAdminAccess(context, callback, response);
            return;
        }

        DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
        String data = httpResponse.body;

        // This object later gains http_port and rtsp_port in AdminAccessCallback, and it is what
        // onLoginResult finally receives.
        final JSONObject firmware = new JSONObject();
        try {
            JSONObject deviceInfo = XML.toJSONObject(data).getJSONObject("DeviceInfo");
            firmware.put("manufacturer", "HIKVISION");
            firmware.put("serial", deviceInfo.optString("serialNumber"));
            firmware.put("model", deviceInfo.optString("model"));
            firmware.put("firmware_version", deviceInfo.optString("firmwareVersion"));
            // optString gives an empty string for a missing field, so absent details do not stop
            // the login.
            firmware.put("device_type", deviceInfo.optString("deviceType"));
        }
        catch (JSONException e) {
            RecorderSetup.reportAdminAccess(context, callback, e.toString());
            return;
        }

        context.client.sendWithBody("GET", "/ISAPI/Security/adminAccesses", null, null, new AdminAccessCallback(this, firmware));
    }

}
