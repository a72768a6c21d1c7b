/*
 * Handles the reply to a connection test against a recorder and records the outcome as setup
 * events. It then turns the recorder's channel list into one CameraDevice per channel for the
 * host. The constructor captures the fragment, an address, the probed device, the channel numbers,
 * the recorder info JSON and the list to fill. onResponse logs both addresses and the raw reply,
 * then overwrites device.inetAddress with the given address. It chooses the IPv6 or IPv4 event
 * depending on whether the reply contains 200 OK. Each channel device copies connection and
 * credential fields from the probed device and descriptive fields from dvrInfo, and the filled
 * list goes to fragment.listener.onDevicesAdded.
 */
package app.evvinor.ui;

import java.net.InetAddress;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.CameraDevice;
import hikvision.setup.ResponseHandler;

public class ConnectionTestCallback implements ResponseHandler {
    public final AddViaIpFragment fragment;
    public final InetAddress address;
    public final CameraDevice device;
    public final JSONArray channels;
    public final JSONObject dvrInfo;
    /**
     * A caller-owned list: channel devices are appended to it, and the same list object is handed
     * to the host.
     */
    public final List<CameraDevice> results;

    public ConnectionTestCallback(AddViaIpFragment fragment, InetAddress address, CameraDevice device, JSONArray channels, JSONObject dvrInfo, List<CameraDevice> results) {
        this.fragment = fragment;
        this.address = address;
        this.device = device;
        this.channels = channels;
        this.dvrInfo = dvrInfo;
        this.results = results;
    }

    @Override
    public void onResponse(String response) {

        JSONObject eventObject = new JSONObject();
        JSONArray infoArray = new JSONArray();
        // Both addresses are logged before device.inetAddress is overwritten below, so the event
        // keeps the address the device held before this reply.
        infoArray.put("ipv4_address: " + address);
        infoArray.put("ipv6_address: " + device.inetAddress);
        infoArray.put("response: " + response);

        try {
            eventObject.put("data", infoArray);
        } catch (JSONException e) {
            e.toString();
        }

        fragment.getCaActivity().sendSetupEvent("connection_test_ipv6", device, eventObject);

        // From here on the probed device carries the constructor's address, and every channel
        // device copies it.
        device.inetAddress = address;

        // A reply counts as connected only if it is non-null, non-empty and contains the text 200
        // OK. For example, HTTP/1.1 200 OK passes, while a 401 reply or null goes to the IPv4
        // branch.
        boolean hasConnection = response != null && !response.isEmpty() && response.contains("200 OK");

        String hostname;
        if (hasConnection) {
            String replacementIpAddress = device.ipv6Address;
            hostname = device.hostname;
            // On success the device hostname becomes its IPv6 address, so the channel devices
            // built below inherit that hostname.
            device.hostname = replacementIpAddress;
            fragment.getCaActivity().sendSetupEvent("add_ip_using_ipv6", device, null);
        } else {
            String replacementIpAddress = device.ipv6Address;
            hostname = device.hostname;
            fragment.getCaActivity().sendSetupEvent("add_ip_using_ipv4", device, null);
        }

        CameraDevice selectedDevice;
        try {
            // getInt throws on a non-numeric entry, which jumps to the catch below. Later channels
            // are then not built, and onDevicesAdded is not called.
            for (int i = 0, len = channels.length(); i < len; i++) {
                int channel = channels.getInt(i);

                // Name is the long serial, then @, then the channel as two digits, then -CA. For
                // example, channel 3 with long serial X gives X@03-CA. Locale.US keeps the digits
                // ASCII.
                String channelPrefixedName = String.format(Locale.US, "%s@%02d-CA", dvrInfo.optString("long_serial"), channel);

                selectedDevice = new CameraDevice();
                selectedDevice.deviceKind = "XVR";
                selectedDevice.name = channelPrefixedName;
                selectedDevice.forceDisplayCa = true;
                selectedDevice.pendingUpdate = true;
                selectedDevice.channel = channel;
                selectedDevice.username2 = device.username2;
                selectedDevice.password = device.password;
                selectedDevice.httpPort = device.httpPort;
                selectedDevice.port = device.port;
                selectedDevice.cloudEligible = device.cloudEligible;
                selectedDevice.inetAddress = device.inetAddress;

                selectedDevice.hostname = device.hostname;
                selectedDevice.host = device.host;

                selectedDevice.manufacturer = dvrInfo.optString("manufacturer");
                selectedDevice.iconUrl = dvrInfo.optString("image_url_thumb");
                // selected follows the recorder's supported flag, so channels of an unsupported
                // recorder start out unselected.
                selectedDevice.selected = dvrInfo.optBoolean("supported");
                selectedDevice.supportedCa = dvrInfo.optBoolean("supported_ca");
                selectedDevice.displayCa = dvrInfo.optBoolean("display_ca");
                selectedDevice.model = dvrInfo.optString("model");
                selectedDevice.longSerial = dvrInfo.optString("long_serial");
                selectedDevice.shortSerial = dvrInfo.optString("short_serial");
                selectedDevice.location = dvrInfo.optString("firmware_brand");
                selectedDevice.deviceName = dvrInfo.optString("friendly_model_name");

                // cloudEligible is first copied from the probed device and then replaced by
                // hasCaEntry on the finished channel device, so this line must come after every
                // other field is set.
                selectedDevice.cloudEligible = CameraDevice.hasCaEntry(selectedDevice);
                results.add(selectedDevice);
            }
            // Called once after all channels are added. fragment.listener is null if the fragment
            // has already detached.
            fragment.listener.onDevicesAdded(results);

        } catch (Exception e) {}

    }
}
