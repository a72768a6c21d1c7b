/*
 * Handles the device's reply to the admin-access request sent by DeviceInfoCallback. It copies the
 * HTTP and RTSP port numbers into the shared device-info JSON, then asks for the network
 * interfaces and hands itself to NetworkInterfaceCallback. That callback reaches the setup context
 * and login callback through this object's parent. A non-OK reply is passed to
 * RecorderSetup.reportAdminAccess and ends the chain there.
 */
package hikvision.setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class AdminAccessCallback implements ResponseHandler {

    public final DeviceInfoCallback parent;
    public final JSONObject deviceInfo;

    public AdminAccessCallback(DeviceInfoCallback parent, JSONObject deviceInfo) {
        this.parent = parent;
        this.deviceInfo = deviceInfo;
    }

    @Override public void onResponse(String response) {
        if (!parent.context.isOkResponse(response)) {
            RecorderSetup.reportAdminAccess(parent.context, parent.callback, response);
            return;
        }

        DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
        String data = resp.body;

        try {
            // The device sends a single AdminAccessProtocol as an object and several as an array,
            // so the object form is tried first and the array form second. If both fail, the list
            // stays empty and no port is set.
            JSONObject adminAccesses = XML.toJSONObject(data).getJSONObject("AdminAccessProtocolList");
            JSONArray protocolList = new JSONArray();
            try { protocolList.put(adminAccesses.getJSONObject("AdminAccessProtocol")); }
            catch (Exception objectError) {
                try { protocolList = adminAccesses.getJSONArray("AdminAccessProtocol"); }
                catch (Exception arrayError) { }
            }

            for (int i = 0; i < protocolList.length(); i++) {
                JSONObject adminInfo = protocolList.getJSONObject(i);
                String protocol = adminInfo.optString("protocol");
                String portNo = adminInfo.optString("portNo");
                // Ports are stored as the strings the device sent, for example "80". A later entry
                // with the same protocol overwrites an earlier one.
                if ("HTTP".equals(protocol)) deviceInfo.put("http_port", portNo);
                if ("RTSP".equals(protocol)) deviceInfo.put("rtsp_port", portNo);
            }
        }
        catch (JSONException e) {
            RecorderSetup.reportAdminAccess(parent.context, parent.callback, e.toString());
        }

        // This object is passed on so that NetworkInterfaceCallback can report the finished
        // deviceInfo to the login callback.
        parent.context.client.sendWithBody( "GET", "/ISAPI/System/Network/interfaces", null, null, new NetworkInterfaceCallback( this ));

    }

}
