/*
 * Ends the device-login chain by reading the device's network interfaces to find an IPv6 address
 * for the device. The device is reached through two parent links, back to DeviceInfoCallback's
 * context. A link-local address reported by the device wins over one built from the MAC address.
 * Once the reply parses, the login callback gets the JSON gathered by the earlier stages. A non-OK
 * reply or a parse error goes to reportAdminAccess instead.
 */
package hikvision.setup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.util.AppUtils;

public class NetworkInterfaceCallback implements ResponseHandler {

    public final AdminAccessCallback parent;

    public NetworkInterfaceCallback(AdminAccessCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(String response) {
        if (!parent.parent.context.isOkResponse(response)) {
            RecorderSetup.reportAdminAccess(parent.parent.context, parent.parent.callback, response);
            return;
        }

        DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
        String data = resp.body;

        try {
            JSONObject deviceInfo = XML.toJSONObject(data).getJSONObject("NetworkInterfaceList");
            JSONArray networkInterfaces = new JSONArray();
            // A single NetworkInterface is an object and several are an array; if neither parses,
            // no address is set.
            try { networkInterfaces.put(deviceInfo.getJSONObject("NetworkInterface")); }
            catch (Exception objectError) {
                try { networkInterfaces = deviceInfo.getJSONArray("NetworkInterface"); }
                catch (Exception arrayError) { }
            }
            for (int i = 0; i < networkInterfaces.length(); i++) {
                JSONObject networkInterface = networkInterfaces.getJSONObject(i);
                // Only entries with an id are used. Each matching entry overwrites ipv6Address, so
                // the last one wins.
                if (networkInterface.has("id")) {

                    // find IPV6 ADDRESS
                    JSONObject link = networkInterface.optJSONObject("Link");
                    if (link != null && link.has("MACAddress")) {
                        // This address is derived from the MAC first, so a device that reports no
                        // IPv6 address still gets one.
                        parent.parent.context.device.ipv6Address = AppUtils.toLinkLocalIpv6(link.optString("MACAddress"));
                    }
                    // if we are supplied with a link local IPv6 address, just use that!
                    JSONObject ipAddress = networkInterface.optJSONObject("IPAddress");
                    if (ipAddress != null && ipAddress.has("ipv6Address")) {
                        String ipv6Address = ipAddress.optString("ipv6Address");
                        // The check ignores case, so "fe80::1" matches as "FE80::1". An address
                        // such as "2001:db8::1" leaves the MAC-derived value in place.
                        if (ipv6Address.toUpperCase().startsWith("FE80::")) {
                            String.format("Using IPv6 link local address directly from API: %s", ipv6Address);
                            parent.parent.context.device.ipv6Address = ipv6Address;
                        }
                    }
                }
            }

            // The login is reported as successful, along with the ports and firmware details
            // collected earlier.
            parent.parent.callback.onLoginResult(true, true, true, parent.deviceInfo);

        }
        catch (JSONException e) {
            RecorderSetup.reportAdminAccess(parent.parent.context, parent.parent.callback, e.toString());
        }

    }

}
