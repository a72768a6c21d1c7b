/*
 * Handles the camera's network interface list: it stores the device password, sorts interfaces
 * into those that need switching to DHCP and one address to reach the camera by, then checks
 * subnets. A wrong subnet the user has not accepted stops the chain with a dialog. Otherwise each
 * fixed interface is fetched and rewritten by a DynamicIpHandler, which shares two counters with
 * this loop; with none to fix, the chain goes straight to disableUpnp. Parse errors and failed
 * responses go to setup.handleError.
 */
package hikvision.setup;

import android.text.TextUtils;

import app.account.AccountManager;
import app.account.KeyStoreCipher;
import app.util.AppUtils;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class NetworkInterfaceHandler implements ResponseHandler {

    public final HikCameraSetup setup;

    public NetworkInterfaceHandler(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {

        if (HikCameraSetup.isSuccessResponse(setup, response)) {

            // setup.password is cleared before anything else, so it is empty on every path below,
            // including the error returns.
            setup.password = "";

            // Save the device password
            if (setup.deviceListener == null) {
                // The password is stored only when setup has no deviceListener, encrypted through
                // KeyStoreCipher under the THIRD_PARTY_DEVICE_PASSWORD key in the account
                // preferences.
                KeyStoreCipher.putEncryptedString(setup.eventSink, setup.device.password,
                        "THIRD_PARTY_DEVICE_PASSWORD", AccountManager.instance.prefsEditor);
            }

            final List<String> fixedInterfaces = new ArrayList<>();

            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            JSONObject jsonSystem;
            JSONArray networkInterfaces;
            try {
                jsonSystem = XML.toJSONObject(httpResponse.body);
                jsonSystem = jsonSystem.getJSONObject("NetworkInterfaceList");

                networkInterfaces = new JSONArray();

                // a single interface comes as an object, several as an array
                try {
                    JSONObject networkInterfaceObject = jsonSystem.getJSONObject("NetworkInterface");
                    networkInterfaces.put(networkInterfaceObject);
                } catch (Exception e) {
                    try {
                        networkInterfaces = jsonSystem.getJSONArray("NetworkInterface");
                    } catch (Exception arrayException) {
                        // no interfaces listed
                    }
                }

                for (int i = 0; i < networkInterfaces.length(); i++) {
                    JSONObject networkInterface = networkInterfaces.getJSONObject(i);
                    // A missing id throws JSONException, which ends the whole handler through
                    // handleError rather than skipping that interface.
                    final String id = networkInterface.getString("id");

                    String ipAddress = null;
                    String addressingType = null;

                    final JSONObject ipAddressObject = networkInterface.optJSONObject("IPAddress");
                    if (ipAddressObject != null) {
                        ipAddress = ipAddressObject.optString("ipAddress");
                    }
                    if (ipAddressObject != null) {
                        addressingType = ipAddressObject.optString("addressingType");
                    }

                    // optString returns an empty string, not null, for a missing key, so only an
                    // absent IPAddress object skips the interface here.
                    if (ipAddress == null || addressingType == null) {
                        continue;
                    }

                    boolean staticIp = "static".equals(addressingType);
                    boolean defaultIp = "192.168.1.64".equals(ipAddress);
                    boolean linkLocalIp = ipAddress.startsWith("169.254.");
                    if (defaultIp) {
                        if (staticIp) {
                            fixedInterfaces.add(id);
                        }
                    } else if (!linkLocalIp) {
                        setup.device.ipv4Address = ipAddress;
                    }

                }
            } catch (JSONException e) {
                setup.handleError(e.toString(), false);
                return;
            }

            boolean showSubnetWarning = false;

            // check subnet
            if (fixedInterfaces.size() == 0) {

                JSONObject deviceNetworkInfo = setup.device.readNetworkInfo();
                // With netmaskend missing, the prefix length is 0, so both prefixes are empty and
                // the subnets count as equal. With gateway missing but a nonzero length, the empty
                // string cannot match, so a warning follows unless the subnet was accepted.
                int subnetEnd = deviceNetworkInfo.has("netmaskend")
                        ? deviceNetworkInfo.optInt("netmaskend") : 0;
                String subnet8 = deviceNetworkInfo.has("gateway")
                        ? setup.device.ipToBinary(setup.device.intToIpv4(
                                Integer.parseInt(deviceNetworkInfo.optString("gateway")))).substring(0, subnetEnd)
                        : "";
                // With netmaskend 24, the first 24 characters of the ipToBinary forms of the
                // gateway and of ipv4Address are compared.
                final boolean easyModeSubnet = setup.device.ipToBinary(setup.device.ipv4Address)
                        .substring(0, subnetEnd).equals(subnet8);

                if (!easyModeSubnet && !setup.device.subnetAccepted) {
                    showSubnetWarning = true;
                }

                JSONObject subnetCheck = new JSONObject();
                JSONObject networkInfo = setup.device.readNetworkInfo();
                try {
                    subnetCheck.put("name", setup.device.name);
                    subnetCheck.put("hostname", setup.device.hostname);
                    subnetCheck.put("identifier", setup.device.ipAddress);
                    subnetCheck.put("same_subnet", easyModeSubnet);
                    subnetCheck.put("ip", setup.device.ipv4Address);
                    // A missing ipInfoConverted object or key throws here and drops the event,
                    // while showSubnetWarning keeps the value already set above.
                    subnetCheck.put("gateway", networkInfo.getJSONObject("ipInfoConverted").get("gateway"));
                    subnetCheck.put("netmask", networkInfo.getJSONObject("ipInfoConverted").get("netmask"));
                    setup.eventSink.getEventTracker().queueEvent(setup.eventSink.getEventTracker().eventBuilder
                            .settingsEvent("camera_setup_subnet_check", subnetCheck), true);
                } catch (JSONException e) {
                    // the subnet check event is only reported when complete
                }

            }

            // incorrect subnet
            if (showSubnetWarning) {

                // get camera subnet
                String[] subnets = setup.device.gateway.split("\\.");
                subnets[subnets.length -1 ] = "x";
                final String subnetString = TextUtils.join(".", subnets);
                final String messageTemplate = AppUtils.getLocalizedString(setup.eventSink,
                        R.string.camera_ip_wrong_subnet);
                final String message = String.format(messageTemplate,
                        HikCameraSetup.buildDeviceName(setup.device),
                        setup.device.ipv4Address,
                        setup.device.gateway,
                        AppUtils.getAppLabel(),
                        subnetString,
                        AppUtils.getAppLabel());

                setup.eventSink.showDialogWithListener(
                        AppUtils.getLocalizedString(setup.eventSink, R.string.incorrect_subnet_detected),
                        message,
                        25,
                        setup.subnetCallback);
                // Returning here leaves DHCP and UPnP untouched; further steps rest with
                // setup.subnetCallback, which is passed to the dialog.
                return;
            }

            if (fixedInterfaces.size() > 0) {
                setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink, R.string.enabling_dhcp), 17);

                // first is raised once per queued interface as the requests go out. second is
                // raised by DynamicIpHandler as each interface's write is answered, and the handler
                // only moves on once second reaches first.
                final HikCameraSetup.Counter first = setup.new Counter();
                final HikCameraSetup.Counter second = setup.new Counter();

                for (int i = 0; i < fixedInterfaces.size(); i++) {

                    final String id = fixedInterfaces.get(i);

                    first.count++;

                    String url = "/ISAPI/System/Network/interfaces/" + fixedInterfaces.get(i);

                    // Argument order matters: second is passed as the attempts counter and first
                    // as the expected counter.
                    setup.httpClient.sendWithBody("GET", url, null, null,
                            new DynamicIpHandler(setup, second, url, first));

                }
            } else {

                // With no interface to switch, UPnP is disabled straight away.
                HikCameraSetup.disableUpnp(setup);

            }

        } else {
            setup.handleError(response, false);
        }

    }

}
