/*
 * Represents a camera or recorder found on the local network, matches it against the account's
 * cloud-adapter entries, and builds the JSON sent to the account service and to the device shadow.
 * Two static factories pick a subclass: fromTypeName works from a shadow type name, and
 * createMatchingDevice works from class, manufacturer and kind. buildCredentialsJson,
 * normalizeIcon and resetUsername read per-class defaults from getDefaultShadowType and
 * getDefaultIconUrl, which subclasses may override. Most install-state checks go through
 * findMatchingDevice, which scans AccountManager.instance.devices and compares each active entry's
 * model with ipAddress plus a suffix. applyShadow fills identity, address and the channels map
 * from a shadow entry, and getEnabledChannelDevices turns the active channels into per-channel
 * copies. Network work runs on a new thread or in setup helpers that answer through callbacks.
 */
package app.device;

import app.account.AccountManager;
import app.account.ApiClient;
import app.camera.CameraConfigListener;
import app.login.LoginCallback;
import connection.ConnectionManager;
import app.device.control.CallbackDispatcher;
import app.device.setup.DeviceViewHolder;
import app.device2.DahuaDevice;
import app.onvif.OnvifDevice;
import app.playback.callbacks.MultiAction;
import app.io.IoUtils;
import app.ui.BaseCameraActivity;
import app.util.AppUtils;
import camera.setup.AxisCamera;
import camera.setup.CameraPasswordCallback;
import camera.setup.CameraPasswordSetup;
import devices.IpcDevice;
import devices.RecorderDevice;
import hikvision.setup.DeviceInfoCallback;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.HikCameraSetup;
import hikvision.setup.HikvisionDefaultDevice;
import hikvision.setup.HikvisionXvrDevice;
import hikvision.setup.RecorderSetup;
import shadow.IotShadowManager;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import android.text.SpannableString;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera or recorder found on the local network, together with its install state on the account.
 */
public class CameraDevice extends app.account.CameraDevice implements Cloneable {

    /**
     * Maps a shadow type name to a fresh instance of the matching class. Each test calls equals on
     * the literal, so a null or unknown name falls through to a plain CameraDevice without an
     * exception. The camera and recorder variants of one vendor map to IpcDevice and
     * RecorderDevice.
     */
    public static CameraDevice fromTypeName(String type_name) {
        if ("hikvision-xvr".equals(type_name)) {
            return new HikvisionXvrDevice();
        }
        else if ("hikvision-ipc".equals(type_name)) {
            return new HikvisionDefaultDevice();
        }
        else if ("axis".equals(type_name)) {
            return new AxisCamera();
        }
        else if ("onvif".equals(type_name)) {
            return new OnvifDevice();
        }
        else if ("dahua".equals(type_name)) {
            return new DahuaDevice();
        }
        else if ("vivotek".equals(type_name)) {
            return new IpcDevice();
        }
        else if ("vivotek-xvr".equals(type_name)) {
            return new RecorderDevice();
        }
        else {
            return new CameraDevice();
        }
    }

    /**
     * Sends the whole list as one POST body of the form {"deviceData":[...]} to authenticatorUrl +
     * "/deviceSupport/adaptr" on a new thread. callback.onResponse therefore runs on that worker
     * thread and not on the caller's thread. The loop also changes the devices in the list (name,
     * model, manufacturer, longSerial), and those changes stay on the objects after the upload.
     */
    public static void uploadDevices(final List<CameraDevice> list, final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                JSONArray entries = new JSONArray();

                try {
                    for (int i = 0; i < list.size(); i++) {
                        CameraDevice device = list.get(i);
                        JSONObject deviceObj = new JSONObject();

                        // An empty name becomes three spaces, so the "name" key is still sent with
                        // a non-empty value. A null name stays null, and Android's JSONObject.put
                        // with a null value leaves the key out.
                        if (device.name != null && device.name.isEmpty()) {
                            device.name = "   ";
                        }

                        deviceObj.put("name", device.name);

                        // Each optional key below is only added when its value is non-null and
                        // non-empty, so the server never receives empty strings for hostname,
                        // long_serial, manufacturer, model or iot_key.
                        if (device.hostname != null && !device.hostname.isEmpty()) {
                            deviceObj.put("hostname", device.hostname);
                        }
                        // Interlogix devices: the model is taken from the name and the serial from the host name
                        if (device.model == null || device.model.contentEquals("")) {
                            // Name-based inference only runs when no model is known yet. A model
                            // already set by discovery or by applyShadow is never overwritten
                            // here.
                            if(device.name != null && !device.name.contentEquals("")) {
                                if (device.name.contains("Interlogix")) {

                                    device.model = device.name.replace("Interlogix", "");
                                    device.model = device.model.trim();
                                    // When the remainder holds no space after trimming, it is
                                    // kept whole as the model. For a name of the form
                                    // "<brand> ABC-12 Cam", the model becomes "ABC-12".
                                    int spaceIndex = device.model.indexOf(" ");
                                    if (spaceIndex >= 0) {
                                        device.model = device.model.substring(0, spaceIndex);
                                    }
                                    // The manufacturer is set to a fixed value so the
                                    // getManufacturer2 check below sends it along with the
                                    // inferred model.
                                    device.manufacturer = "hikvision";
                                    // Requires a non-null hostname on this path. For example,
                                    // "ABC123.local" gives the serial "ABC123"; a hostname without
                                    // ".local" is used unchanged.
                                    device.longSerial = device.hostname.replace(".local", "");
                                }
                            }
                        }
                        if(device.longSerial != null && !device.longSerial.contentEquals("")) {
                            deviceObj.put("long_serial", device.longSerial);
                        }
                        if (device.getManufacturer2() != null && !device.getManufacturer2().contentEquals("")) {
                            deviceObj.put("manufacturer", device.getManufacturer2());
                        }
                        if(device.model != null && !device.model.contentEquals("")) {
                            deviceObj.put("model", device.model);
                        }
                        if (device.iot_key != null && !device.iot_key.isEmpty()) {
                            deviceObj.put("iot_key", device.iot_key);
                        }
                        // device_kind is put without a check, so a null deviceKind simply drops
                        // the key from the entry.
                        deviceObj.put("device_kind", device.deviceKind);

                        entries.put(deviceObj);
                    }
                    json.put("deviceData", entries);
                }
                catch (JSONException e) {
                }

                // Reads the shared account singleton at send time, so the URL and token are the
                // ones current when the thread runs, not when uploadDevices was called.
                AccountManager accountManager = AccountManager.instance;
                String baseUrl = accountManager.authenticatorUrl;

                Map<String, String> headers = new HashMap<>();
                // The Authorization header is the account token placed after a fixed scheme word,
                // and the body is declared as JSON.
                String authHeader = "CamlinkToken " + accountManager.authToken;
                headers.put("Authorization", authHeader);
                headers.put("Content-Type", "application/json");

                String fullUrl = baseUrl + "/deviceSupport/adaptr";

                // A blocking request. It is fine here because it runs on the worker thread started
                // above, and its response is passed to the callback unchanged.
                final ApiClient.Response response = ApiClient.executeRequest(fullUrl, null,
                        "POST", json.toString(), headers);

                callback.onResponse(response);
            }
        }.start();

    }

    /**
     * Receives the server response from uploadDevices, called once per upload on the worker
     * thread.
     */
    public interface ResultCallback {
        void onResponse(ApiClient.Response response);
    }

    public static final String TAG = CameraDevice.class.getSimpleName();

    public String uid;
    public String vendorCode;
    public String deviceName;
    public int sortOrder;
    public String location;
    public int flags;
    public String token;
    public AwsIotShadow.Device shadowDevice;
    public String lastSeen;
    public String ipAddress;
    public String macAddress;
    public String owner;
    public String group;
    public String deviceKind;
    public boolean checked;
    public boolean installing;
    public boolean selected;
    public boolean matched;
    public boolean reachable;
    public boolean pendingUpdate;
    public boolean ready;
    public String name;
    public boolean configuring;
    public String hostname;
    public String ipv4Address;
    public String ipv4;
    public String ipv6Address;
    public String gateway;
    public String manufacturer;
    public int channel;
    public String model;
    public int port;
    public String serial_number_2;
    public String longSerial;
    public String email;
    public int authCount;
    public String brand;
    public int retryCount;
    public String serverName;
    public int statusColor;
    public String probeAddress;
    public long createdTime;
    public String xauthToken;
    public long updatedTime;
    public long lastProbeTime;
    public long authTestedTime;
    public String vendorName;
    public InetAddress inetAddress;
    /**
     * Defaults that apply to every new instance. The factories and createMatchingDevice rely on
     * them when they build a fresh device.
     */
    public String iot_key = "";
    public String extraKey = "";
    /**
     * Same value that getDefaultIconUrl returns in this class, so normalizeIcon leaves a base
     * device's icon as it is.
     */
    public String iconUrl = "drawable://2131231023";
    public String username = "admin";
    public String password = null;
    public String defaultDomain = "camlink";
    public String defaultRealm = "camlink";
    /**
     * Blank until updateInstallStatus sets a localized status. getInstallDetail compares this text
     * with the localized "installed" string.
     */
    public String installStatus = "   ";
    public boolean altSerial = false;
    public boolean hasCloudCopy = false;
    public boolean probing = false;
    public boolean probed = false;
    public boolean configured = false;
    public boolean online = false;
    public boolean streaming = false;
    public boolean recording = false;
    public boolean expanded = false;
    public boolean displayCa = false;
    public boolean forceDisplayCa = false;
    public boolean updating = false;
    public boolean ipv4Conflict = false;
    public boolean highlighted = false;
    public boolean hidden = false;
    public boolean pinned = false;
    public boolean duplicate = false;
    public int httpPort = 80;
    public int rtspPort = 554;
    public int errorCount = 0;
    /**
     * Keyed by the channel key from the shadow. getEnabledChannelDevices parses these keys with
     * Integer.parseInt, so they must be numeric.
     */
    public final Map<String, CaDeviceLookup> channels = new HashMap<>();
    /**
     * probeDevice uses the first entry as its connection address on one IPC path, and does nothing
     * on that path when the list is empty.
     */
    public final List<InetAddress> addresses = new ArrayList<>();
    public final Map<String, String> extraProperties = new HashMap<>();
    /** Key of this device in the cloud adapter's shadow and discovery data. */
    public String shadowKeyText;
    public String phoneId;
    public String model2;
    public String shortSerial;
    public String serial;
    public String region;
    public String firmware2;
    public String installedVersion;
    public String displayName;
    public String username2;
    public String owner2;
    public String token2;
    public String host2;
    public boolean supportedCa;
    public boolean cloudEligible;
    public boolean resolved;
    public boolean installed;
    public boolean recordingEnabled;
    public boolean awaitingToken;
    /** Install progress in percent: 0 not installed, 100 installed. */
    public int retryCount3;
    /** Added from the cloud adapter's shadow rather than found by discovery. */
    public boolean fromShadow;
    /** The adapter reported that the device must be activated before it can authenticate. */
    public boolean needsActivation;
    /** When set, marking the device uninstalled does not publish its removal from the shadow. */
    public boolean suppressRemoval;
    /** When set, a device with no shadow entry shows a blank status instead of none. */
    public boolean statusVisible;
    /** Set while registering with an adapter when another single-stream device has the same serial. */
    public boolean duplicateSerial;
    /** The device was activated during this install. */
    public boolean newActivation;
    /** The camera's number in the account: the part after the dot of uid. */
    public String sessionId;
    /** The account login's answer for the camera set up on this device. */
    public String streamName;
    public String wowzaUrl;
    public String logger;
    /** Password of the user the recorder setup creates on the device for the app. */
    public String shadowKey;
    /** The device is activated, so its password must be entered rather than created. */
    public boolean loginRequired;
    /** The user accepted a camera on another subnet. */
    public boolean subnetAccepted;
    /** A reboot is due, or running, before setup goes on. */
    public boolean rebooting;
    public boolean rescueRequired;
    public boolean multiPreview;
    /** The device has a cloud adapter entry or a matching account camera. */
    public boolean caOrDevice;
    /** Setup failures so far. */
    public int attempts;
    /** The progress shown again when setup fails. */
    public int netmaskPrefix;


    /**
     * Order matters. An OnvifDevice instance wins first, then the manufacturer is compared
     * ignoring case. For the vendor split by name, the name must be non-null, and a name starting
     * with "N" gives RecorderDevice. For the last manufacturer, deviceKind "XVR" in any case gives
     * HikvisionXvrDevice, and anything else, null included, gives HikvisionDefaultDevice. Example:
     * manufacturer "HIKVISION" with a null kind gives HikvisionDefaultDevice.
     */
    public static CameraDevice createMatchingDevice(CameraDevice template) {
        if (template instanceof OnvifDevice) {
            return new OnvifDevice();
        }
        else if ("vivotek".equalsIgnoreCase(template.manufacturer)) {
            if (!template.name.startsWith("N")) {
                return new IpcDevice();
            } else {
                return new RecorderDevice();
            }
        }
        else if ("dahua".equalsIgnoreCase(template.manufacturer)) {
            return new DahuaDevice();
        }
        else if ("axis".equalsIgnoreCase(template.manufacturer)) {
            return new AxisCamera();
        }
        else if ("hikvision".equalsIgnoreCase(template.manufacturer) && !"XVR".equalsIgnoreCase(template.deviceKind)) {
            return new HikvisionDefaultDevice();
        }
        else if ("hikvision".equalsIgnoreCase(template.manufacturer)) {
            return new HikvisionXvrDevice();
        }
        else {
            return new CameraDevice();
        }
    }

    /**
     * Copies identity and address from a shadow entry into cameraDevice and syncs its channels
     * map. Integer.parseInt on the port throws NumberFormatException when the shadow port is
     * missing or not numeric. adaptrDevice is only passed on to each channel's isActive check.
     */
    public static void applyShadow(AwsIotShadow.Device shadowDevice, CameraDevice cameraDevice, CameraDevice adaptrDevice) {
        if (shadowDevice.getInfo() != null) {
            cameraDevice.manufacturer = shadowDevice.getInfo().getManufacturer();
            cameraDevice.model = shadowDevice.getInfo().getModel();
            cameraDevice.longSerial = shadowDevice.getInfo().getSerial();
        }

        if (shadowDevice.getAddByIP() != null) {
            cameraDevice.hostname = shadowDevice.getAddByIP().getIp();
            cameraDevice.ipv4Address = shadowDevice.getAddByIP().getIp();
            // port and httpPort both take the shadow port, and ipv4 mirrors ipv4Address, so later
            // checks that read any of these fields agree.
            cameraDevice.port = Integer.parseInt(shadowDevice.getAddByIP().getPort());
            cameraDevice.httpPort = Integer.parseInt(shadowDevice.getAddByIP().getPort());
            cameraDevice.ipv4 = cameraDevice.ipv4Address;
        }

        Map shadowChannels = shadowDevice.getChannels();
        if (shadowChannels != null) {
            // Existing lookups are reused and new keys get a new lookup. Keys that are no longer
            // in the shadow are not removed from the map.
            for (String channelKey : (Set<String>) shadowChannels.keySet()) {
                CaDeviceLookup lookup = cameraDevice.getChannels().get(channelKey);
                if (lookup == null) {
                    lookup = new CaDeviceLookup(cameraDevice);
                    cameraDevice.getChannels().put(channelKey, lookup);
                }
                lookup.slotIndex = channelKey;
                // The active flag is recomputed on every call, not kept from before.
                lookup.active = lookup.isActive(adaptrDevice, (AwsIotShadow.Channel) shadowChannels.get(channelKey));
            }
        }

        // A device with multiple streams is marked "XVR". Otherwise the kind is left as it was, so
        // this never turns an XVR back into a camera.
        cameraDevice.deviceKind = AppUtils.hasMultipleStreams(cameraDevice) ? "XVR" : cameraDevice.deviceKind;
    }

    public interface JsonCallback {
        void onResult(JSONObject json);
    }

    /**
     * Ignores this instance. It compares adaptrDevice.model with modelName ignoring case, and
     * needs a non-null model.
     */
    public boolean nameEquals(app.account.CameraDevice adaptrDevice, String modelName) {
        return adaptrDevice.model.equalsIgnoreCase(modelName);
    }

    /**
     * The copy comes from clone(). The assignments after it set the listed fields to the source's
     * values whatever clone copied. getEnabledChannelDevices then overwrites channel on each copy.
     */
    public CameraDevice copyDevice(CameraDevice camera) {
        CameraDevice newCamera = (CameraDevice) camera.clone();

        newCamera.hostname = camera.hostname;
        newCamera.username = camera.username;
        newCamera.password = camera.password;
        newCamera.httpPort = camera.httpPort;
        newCamera.rtspPort = camera.rtspPort;
        newCamera.longSerial = camera.longSerial;
        newCamera.deviceKind = camera.deviceKind;
        newCamera.manufacturer = camera.manufacturer;
        newCamera.group = camera.group;

        newCamera.model = camera.model;
        newCamera.channel = camera.channel;

        return newCamera;
    }

    public String intToIpv4(int ipv4Int) {
        return ((ipv4Int & 0xFF) + "." +
                ((ipv4Int >> 8) & 0xFF) + "." +
                ((ipv4Int >> 16) & 0xFF) + "." +
                ((ipv4Int >> 24) & 0xFF));
    }

    /**
     * Base default type. buildCredentialsJson reads it from the class createMatchingDevice picks,
     * and resetUsername checks it for "xvr".
     */
    public String getDefaultShadowType() {
        return "hikvision-ipc";
    }

    public String getDefaultIconUrl() {
        return "drawable://2131231023";
    }

    /**
     * An icon that is null, empty or the text "null" in any case falls back to the class default.
     * An icon containing "generic" is swapped for the default of the class createMatchingDevice
     * chooses. displayCa only ever turns on here, when forceDisplayCa is set, and is never
     * cleared.
     */
    public void normalizeIcon() {
        String icon;
        if (iconUrl != null && !iconUrl.isEmpty() && !"null".equalsIgnoreCase(iconUrl)) {
            icon = iconUrl;
        }
        else {
            icon = getDefaultIconUrl();
        }
        iconUrl = icon;
        if (icon.contains("generic")) {
            iconUrl = CameraDevice.createMatchingDevice(this).getDefaultIconUrl();
        }
        displayCa = displayCa || forceDisplayCa;
    }

    public boolean isProbeable() {
        return false;
    }

    /**
     * Routes on deviceKind. An "IPC" device of the first manufacturer goes through HikCameraSetup,
     * and one of the second goes through CameraPasswordSetup on the first address. Any other kind,
     * null included, queries "/ISAPI/System/deviceInfo" over HTTP/1.0, and DeviceInfoCallback
     * reports to deviceCallback. An IPC device of any other manufacturer starts nothing and gets
     * no callback.
     */
    public void probeDevice(final BaseCameraActivity baseCameraActivity, final LoginCallback deviceCallback) {

        if("IPC".equals(deviceKind)){
            if ("HIKVISION".equalsIgnoreCase(manufacturer)) {
                HikCameraSetup hikSetup = new HikCameraSetup(baseCameraActivity, this, new DeviceEventRelay.DeviceEventCallback() {
                    @Override
                    public void onEvent(String serviceName, JSONObject jsonData) {
                    }

                    @Override
                    public void onDevice(CameraDevice camera) {

                    }
                });
                // The listener is attached before connecting, so the setup's result reaches the
                // caller's deviceCallback.
                hikSetup.deviceListener = deviceCallback;
                hikSetup.connectToFirstAddress(new CallbackDispatcher(hikSetup, 8));
            }
            else if ("AXIS".equalsIgnoreCase(manufacturer)) {
                CameraPasswordSetup setup = new CameraPasswordSetup(baseCameraActivity, this, deviceCallback);
                CameraPasswordCallback connectCallback = new CameraPasswordCallback(setup);

                if (addresses != null && addresses.size() > 0) {
                    setup.applyAddress(connectCallback, addresses.get(0));
                }
            }
        }else{
            // A separate HTTP client with its own timeout and protocol, handed to RecorderSetup,
            // which sends the request through it.
            DigestHttpClient client = new DigestHttpClient(this);
            client.timeout = 2000;
            client.protocol = "HTTP/1.0";
            RecorderSetup cameraSetup = new RecorderSetup(client, this);
            cameraSetup.client.sendWithBody("GET", "/ISAPI/System/deviceInfo", null, null, new DeviceInfoCallback(cameraSetup, deviceCallback));

        }
    }

    /**
     * Every path except the first IPC manufacturer reports configured at once. An IPC of any other
     * manufacturer gets no callback.
     */
    public void probeAndConnect(BaseCameraActivity baseCameraActivity, final CameraConfigListener deviceCallback) {

        if("IPC".equals(this.deviceKind)){
            if ("HIKVISION".equalsIgnoreCase(this.manufacturer)) {
                HikCameraSetup hikSetup = new HikCameraSetup(baseCameraActivity, this, new DeviceEventRelay.DeviceEventCallback() {
                    @Override
                    public void onEvent(String serviceName, JSONObject jsonData) {
                    }
                    @Override
                    public void onDevice(CameraDevice camera) {
                    }
                });
                // Unlike probeDevice, the setup gets no deviceListener here. deviceCallback is
                // only reached through the MultiAction wrapper.
                hikSetup.connectToFirstAddress(new MultiAction(hikSetup, deviceCallback, 3));
            }
            else if ("AXIS".equalsIgnoreCase(this.manufacturer)) {
                deviceCallback.onConfigured();
            }

        }else{

            deviceCallback.onConfigured();
        }
    }

    /**
     * Does nothing in this class. The flag is not stored here.
     */
    public void setPendingInstall(boolean b) {

    }

    public final String ipToBinary(String ipAddress) {
        String[] octets = ipAddress.split("\\.");
        String binary = "";
        for (String octet : octets) {
            int intValue = Integer.parseInt(octet);
            String binaryOctet = String.format("%8s", Integer.toBinaryString(intValue & 0xFF)).replace(' ', '0');
            binary += binaryOctet;
        }
        return binary;
    }

    /**
     * Needs an exact lowercase manufacturer match, unlike isHikvision, which ignores case. It
     * compares ipv4, not ipv4Address, with one fixed address.
     */
    public boolean isDefaultHikvisionAddress() {
        return "hikvision".equals(this.manufacturer) && "192.168.1.64".equals(this.ipv4);
    }

    /**
     * Gives one copy of this device per active channel, with channel set from the key. The order
     * follows HashMap iteration, not channel number. A non-numeric key throws
     * NumberFormatException.
     */
    public List<CameraDevice> getEnabledChannelDevices() {
        List<CameraDevice> subDevices = new ArrayList<>();
        for (String channelKey : this.getChannels().keySet()) {
            CaDeviceLookup lookup = this.getChannels().get(channelKey);
            if (lookup.active) {
                CameraDevice subDevice = copyDevice(this);
                subDevice.channel = Integer.parseInt(channelKey);
                subDevices.add(subDevice);
            }
        }
        return subDevices;
    }

    /**
     * Appends one stream entry that joins this device's host, channel, credentials and ports with
     * the apihost, apikey, uid and deviceid from ssInfo. optString gives "" for missing ssInfo
     * keys, so the entry always has those keys.
     */
    public void addStreamConfig(JSONArray items, JSONObject ssInfo) throws MalformedURLException, JSONException {
        JSONObject item = new JSONObject();
        item.put("host", this.hostname);
        item.put("channel", this.channel);
        item.put("user", this.username);
        item.put("pass", this.password);
        item.put("apihost", ssInfo.optString("apihost"));
        item.put("apikey", ssInfo.optString("apikey"));
        item.put("uid", ssInfo.optString("uid"));
        item.put("deviceid", ssInfo.optString("deviceid"));
        item.put("httpport", this.httpPort);
        item.put("rtspport", this.rtspPort);

        // type stays "" when manufacturer is null or unmatched. The OnvifDevice check is only
        // reached when a manufacturer is set. Example: an OnvifDevice with a null manufacturer is
        // sent with type "".
        String type = "";
        if (this.manufacturer != null) {
            if ("hikvision".equalsIgnoreCase(this.manufacturer)) {
                // On this branch deviceKind must be non-null. "ipc" in any case selects the camera
                // type, and every other kind selects the recorder type.
                type = this.deviceKind.equalsIgnoreCase("ipc") ? "hikvision-ipc" : "hikvision-xvr";
            } else if ("axis".equalsIgnoreCase(this.manufacturer)) {
                type = "axis";
            } else if (this instanceof OnvifDevice) {
                type = "onvif";
            }
        }
        item.put("type", type);

        items.put(item);
    }

    /** Hikvision devices whose serial lacks the "DS-" prefix are reported with a blank manufacturer. */
    public void applyManufacturerOverride(JSONObject json) throws JSONException {
        // The manufacturer match is exact-case, and longSerial must then be non-null. Example: a
        // serial "DS-2CD..." keeps the manufacturer, while "ABC123" sends " ".
        if ("hikvision".equals(manufacturer) && !longSerial.startsWith("DS-")) {
            json.put("manufacturer", " ");
        }
    }

    /**
     * Prefers serial_number_2, then longSerial. Empty strings count as absent, so the result is
     * either a non-empty serial or null.
     */
    public String getSerialNumber2() {
        if (this.serial_number_2 != null && !this.serial_number_2.isEmpty()) {
            return this.serial_number_2;
        } else if (this.longSerial != null && !this.longSerial.isEmpty()) {
            return this.longSerial;
        } else {
            return null;
        }
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Builds a shadow update that gives the adapter this device's credentials and asks it to
     * authenticate. connectionManager must be an IotShadowManager, or the cast throws
     * ClassCastException. The password is encrypted with the adapter's secret key before it is
     * placed in the JSON.
     */
    public JSONObject buildCredentialsJson(ConnectionManager connectionManager) {
        IotShadowManager shadowManager = (IotShadowManager) connectionManager;
        String encrypted = AppUtils.encryptAes256Base64(shadowManager.caLink.getSecretKey(), this.password);
        JSONObject propertiesObj = new JSONObject();
        // The type comes from the class createMatchingDevice picks, not from this instance's
        // class. A plain CameraDevice whose fields select AxisCamera therefore reports
        // AxisCamera's type.
        String shadowType = CameraDevice.createMatchingDevice(this).getDefaultShadowType();
        try {
            JSONObject credentialsObj = new JSONObject();
            credentialsObj.put("username", this.username);
            credentialsObj.put("password", encrypted);

            JSONObject actionsObj = new JSONObject();
            actionsObj.put("authenticate", true);

            propertiesObj.put("credentials", credentialsObj);
            propertiesObj.put("actions", actionsObj);
            propertiesObj.put("type", shadowType);
            propertiesObj.put("tz", IoUtils.getTimeZoneId());
            propertiesObj.put("tzOffset", IoUtils.getTimeZoneOffset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The properties go under this device's shadowKeyText, so shadowKeyText must be set before
        // calling.
        return this.wrapShadowDevices(propertiesObj);
    }

    /* Wraps the device object as {state: {reported: {devices: {shadowKeyText: deviceObj}}}} */
    public JSONObject wrapShadowDevices(JSONObject deviceObj) {
        JSONObject shadow = new JSONObject();
        JSONObject state = new JSONObject();
        JSONObject reported = new JSONObject();
        JSONObject devices = new JSONObject();

        try {
            // The empty children are attached first and filled afterwards. JSONObject holds them
            // by reference, so the later puts still show up inside shadow.
            shadow.put("state", state);
            state.put("reported", reported);
            reported.put("devices", devices);

            // With a null shadowKeyText, Android's JSONObject.put rejects the name. The exception
            // is caught, and the result has an empty devices object.
            devices.put(shadowKeyText, deviceObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shadow;
    }


    /**
     * Changes shadowObj in place and replaces any existing entry for shadowKeyText. The object must
     * already hold state.reported.devices; otherwise the JSONException is caught and shadowObj
     * comes back unchanged.
     */
    public JSONObject updateShadowDevice(JSONObject sensorObj, JSONObject shadowObj) {
        try {
            // Any level that is missing makes getJSONObject throw, so nothing is changed partway
            // down the path.
            shadowObj.getJSONObject("state").getJSONObject("reported").getJSONObject("devices").put(shadowKeyText, sensorObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shadowObj;
    }

    /**
     * Same action, tz and tzOffset as buildCredentialsJson, but with no credentials or type and
     * without the shadow wrapper. The caller has to wrap it, for example with wrapShadowDevices.
     */
    public JSONObject buildAuthActions() {
        JSONObject propertiesObj = new JSONObject();
        try {
            JSONObject actionsObj = new JSONObject();
            actionsObj.put("authenticate", true);
            propertiesObj.put("tz", IoUtils.getTimeZoneId());
            propertiesObj.put("tzOffset", IoUtils.getTimeZoneOffset());
            propertiesObj.put("actions", actionsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return propertiesObj;
    }

    /**
     * Result: {"state":{"reported":{"actions":{"uninstall":value}}}}. A null argument becomes
     * JSONObject.NULL, so the key is kept as an explicit JSON null instead of being dropped by
     * put.
     */
    public static JSONObject buildUninstallShadow(Object reinstall) {
        JSONObject regObj3 = new JSONObject();
        JSONObject stateObj = new JSONObject();
        JSONObject reportedObj = new JSONObject();
        JSONObject actionsObj = new JSONObject();
        try {
            regObj3.put("state", stateObj);
            stateObj.put("reported", reportedObj);
            reportedObj.put("actions", actionsObj);
            actionsObj.put("uninstall", reinstall == null ? JSONObject.NULL : reinstall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return regObj3;
    }

    /**
     * A device counts as identifiable when it has a long serial, a second serial, a MAC or an IPv6
     * address, checked in that order. ipv4, name and iot_key do not count.
     */
    public static boolean isIdentifiable(CameraDevice device) {
        if (device == null) {
            String.format("[isIdentifiable] device1 == null");
            return false;
        } else if (device.longSerial != null && !device.longSerial.isEmpty()) {
            return true;
        } else if (device.serial_number_2 != null && !device.serial_number_2.isEmpty()) {
            return true;
        } else if (device.macAddress != null && !device.macAddress.isEmpty()) {
            return true;
        } else if (device.ipv6Address != null && !device.ipv6Address.isEmpty()) {
            return true;
        } else {
            String.format("[isIdentifiable] Can't identify %s", device.deviceName);
            return false;
        }
    }

    /**
     * Matches an account entry with the bare address or with the "-CA" suffix, either of which is
     * enough.
     */
    public static boolean hasCaOrDevice(CameraDevice device) {
        boolean hasDevice = findAnyMatch(device) != null;
        boolean hasEntry = hasCaEntry(device);

        return hasDevice || hasEntry;
    }

    /**
     * Needs a "-CA" account entry whose serialNumber is non-empty. An entry without a serial does
     * not count.
     */
    public boolean hasCaSerial() {
        app.account.CameraDevice device = CameraDevice.findMatchingDevice(this, "-CA");

        return device != null && device.serialNumber != null && device.serialNumber.length() > 0;
    }

    /** Checks whether this device's CA entry (or, for recorders, one of its channels) has the supplied device's serial number. */
    public boolean isDuplicateOf(CameraDevice device2) {
        if (AppUtils.hasMultipleStreams(this)) {
            for (CaDeviceLookup lookup : getChannelList()) {
                if (lookup.matchesCaDevice(device2)) {
                    return true;
                }
            }

            return false;
        } else {
            app.account.CameraDevice caDevice = findMatchingDevice(this, "-CA");

            // Both serials must be non-empty, and contentEquals compares them case-sensitively.
            if (caDevice != null && caDevice.serialNumber != null && caDevice.serialNumber.length() > 0) {
                String serial = device2.serialNumber;

                if (serial != null && serial.length() > 0 &&
                        caDevice.serialNumber.contentEquals(device2.serialNumber)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Checks in order and stops at the first rule that clears the device. Pinned devices, devices
     * with a CA serial and devices with any account match are never stale. Side effect:
     * authTestedTime is overwritten from the shadow whenever authentication data exists.
     */
    public boolean isStale() {
        if (pinned) {
            return false;
        } else if (hasCaSerial()) {
            return false;
        } else if (findAnyMatch(this) != null) {
            return false;
        } else if (shadowDevice != null
                && shadowDevice.getAuthentication() != null
                && shadowDevice.getAuthentication().getAuthenticated() != null) {
            Boolean success = shadowDevice.getAuthentication().getAuthenticated();
            authTestedTime = shadowDevice.getAuthentication().getTimeTested().intValue();

            // Both sides are seconds since the epoch. Example: now = 10000 s gives oneHourAgo =
            // 6400, so a test at 7000 counts as recent.
            long oneHourAgo = (System.currentTimeMillis() / 1000) - (60 * 60);
            boolean recently = authTestedTime > oneHourAgo;

            // A recent test clears the device only when it succeeded. A recent failure falls
            // through to the kind check below.
            if (recently && success) {
                return false;
            }
        }

        // Recorders are never reported as stale
        return !this.deviceKind.contentEquals("XVR");
    }


    /**
     * An empty suffix matches an account entry named by the bare ipAddress.
     */
    public static app.account.CameraDevice findAnyMatch(CameraDevice device) {
        return CameraDevice.findMatchingDevice(device, "");
    }

    public static boolean hasCaEntry(CameraDevice device) {
        return findMatchingDevice(device, "-CA") != null;
    }

    /**
     * True when the device's firmware field is non-null, non-empty and not the text "null" in any
     * case.
     */
    public static boolean hasValidName(app.account.CameraDevice device) {
        return device.firmware != null && !device.firmware.isEmpty() && !device.firmware.equalsIgnoreCase("null");
    }

    /**
     * Compare device - Does not match names
     */
    public static boolean areDevicesIdentical(CameraDevice device1, CameraDevice device2) {
        // Identity keys are tried in order: MAC, then IPv6, then iot_key, all ignoring case. Only
        // device1's field has to be non-empty, and a null field on device2 makes equalsIgnoreCase
        // return false. Serials are not compared.
        if (device1 == null || device2 == null) {
            String.format("[areDevicesIdentical] Found NULL device.");
            return false;
        }
        // Compare device identification
        else if (device1.macAddress != null && !device1.macAddress.isEmpty() && device1.macAddress.equalsIgnoreCase(device2.macAddress)) {
            String.format("[areDevicesIdentical] Identical macAddress found for %s", device1.deviceName);
            return true;
        } else if (device1.ipv6Address != null && !device1.ipv6Address.isEmpty() && device1.ipv6Address.equalsIgnoreCase(device2.ipv6Address)) {
            String.format("[areDevicesIdentical] Identical ipv6Address found for %s", device1.deviceName);
            return true;
        } else if (device1.iot_key != null
                && !device1.iot_key.isEmpty()
                && device1.iot_key.equalsIgnoreCase(device2.iot_key)) {
            String.format("[areDevicesIdentical] Identical shadow_key found for %s", device1.deviceName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when both are OnvifDevice instances or neither is, so a subclass of the non-ONVIF kind
     * matches any other non-ONVIF device.
     */
    public static boolean isSameKind(CameraDevice device1, CameraDevice device2){

        boolean firstIsOnvif = device1 instanceof OnvifDevice;
        boolean bothAreCa = !firstIsOnvif && !(device2 instanceof OnvifDevice);
        boolean bothAreOnvif = firstIsOnvif && (device2 instanceof OnvifDevice);

        return bothAreCa || bothAreOnvif;
    }

    public static boolean hasMatchingChannelIp(OnvifDevice onvifCamera, CameraDevice camera) {
        for (int i = 0; i < onvifCamera.addressCount(); i++) {
            String address = onvifCamera.addresses2.get(i);

            if (address != null && camera.ipv4 != null && address.contains(camera.ipv4)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marks the device checked and ready, then picks a status. A multi-stream device with a
     * matched channel, or a duplicate of camera, shows installed. A device without a CA serial is
     * ready to install. Otherwise it is ready to install on another adapter. camera is only used
     * by isDuplicateOf, and every branch uses the same color.
     */
    public void updateInstallStatus(CameraDevice camera) {
        checked = true;
        ready = true;
        if (AppUtils.hasMultipleStreams(this) && hasAuthenticatedChannel()) {
            installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installed);
            statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        } else if (isDuplicateOf(camera)) {
            installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installed);
            statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        } else if (!hasCaSerial()) {
            installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.ready_to_install);
            statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        } else {
            installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.ready_to_install) + "\n" + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.on_another_adapter);
            statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        }
    }

    /**
     * True when any channel's findCaDevice returns an entry. The channels are scanned in HashMap
     * order.
     */
    public boolean hasAuthenticatedChannel() {
        for (CaDeviceLookup lookup : getChannelList()) {
            if (lookup.findCaDevice() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            return this;
        }
    }

    /**
     * Adds the "-CA" entry's nickname on a second line only when the status text equals the
     * localized "installed" string. installStatus must be non-null.
     */
    public String getInstallDetail() {
        String installStatus = this.installStatus;

        app.account.CameraDevice adaptrDevice = CameraDevice.findMatchingDevice(this, "-CA");

        if (installStatus.equals(PelvilorApplication.appContext.getString(R.string.installed)) && adaptrDevice != null) {
            return installStatus + "\n" + adaptrDevice.nickname;
        } else {
            return installStatus;
        }
    }

    public String formatMacAddress() {
        return "MAC: " + macAddress + "\n\n";
    }

    public String getIpv4Line() {
        String line;

        // A conflicting address gets the same marker symbol that buildSummary and buildDescription
        // use.
        if (ipv4Conflict) {
            line = String.format("IPv4: %s %s\n\n", ipv4, "\u26A0\uFE0F");
        } else {
            line = String.format("IPv4: %s\n\n", ipv4);
        }

        return line;
    }

    /**
     * Each tag is placed in front of what is already there, so the final order is HIDDEN,
     * !DISPLAY_CA, DUPE, STALE. Example: hidden, not a duplicate, displayCa false and stale gives
     * "[HIDDEN][!DISPLAY_CA][STALE]". isStale may update authTestedTime as a side effect.
     */
    public String getStatusSuffix() {
        String output = "";

        if (isStale()) {
            output = "[STALE]";
        }

        if (duplicate) {
            output = "[DUPE]" + output;
        }

        if (!displayCa) {
            output = "[!DISPLAY_CA]" + output;
        }

        if (hidden) {
            output = "[HIDDEN]" + output;
        }

        return output;
    }

    public void resetPassword() {
        password = "admin";
    }

    /**
     * manufacturer must be non-null. The third branch also fires for any name starting with "3",
     * but only after the first two manufacturers fail, and name must then be non-null. An
     * unmatched manufacturer leaves username unchanged.
     */
    public void resetUsername() {
        if (manufacturer.toUpperCase().contains("AXIS")) {
            username = "root";
        } else if (manufacturer.toUpperCase().contains("HIKVISION")) {
            username = "admin";
        } else if (manufacturer.toUpperCase().contains("DAHUA") || name.startsWith("3")) {
            username = "admin";
        } else if (manufacturer.toUpperCase().contains("VIVOTEK")) {
            // Decided by this class's default shadow type. The base type has no "xvr", so a plain
            // CameraDevice gets "root".
            if (getDefaultShadowType().contains("xvr")) {
                username = "admin";
            } else {
                username = "root";
            }
        }
    }

    public boolean isForceDisplayCa() {
        return forceDisplayCa;
    }

    public boolean isHikvision() {
        return "hikvision".equalsIgnoreCase(manufacturer);
    }

    public String getManufacturer2() {
        return manufacturer;
    }

    /**
     * A new list of the map's values in HashMap order, never null. Changes to the list do not
     * affect channels.
     */
    public List<CaDeviceLookup> getChannelList() {
        List<CaDeviceLookup> list = new ArrayList<>();
        for (String key : channels.keySet()) {
            list.add(channels.get(key));
        }
        return list;
    }


    /**
     * Returns the live map. applyShadow adds lookups through it.
     */
    public Map<String, CaDeviceLookup> getChannels() {
        return channels;
    }

    /**
     * Picks one summary. With ipv4 it shows an optional serial line, then ipv4 and the conflict
     * marker. Without it, it falls back in order to the serial, then the MAC, then IPv6, then an
     * empty span.
     */
    public Spannable buildSummary() {
        String serial = getSerialNumber2();
        // A local copy of the field that gives the same value; the later lines read the field
        // directly.
        String ipv4 = this.ipv4;
        String descStr = "";

        if (ipv4 != null && !ipv4.isEmpty()) {
            String serialLine = serial != null && !serial.isEmpty()
                    ? AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.serial_no) + " " + serial + "\n\n"
                    : descStr;
            String summary = serialLine + this.ipv4;

            if (ipv4Conflict) {
                summary = String.format("%s %s", summary, "\u26A0\uFE0F");
            }

            return new SpannableString(summary);
        } else if (serial != null && !serial.isEmpty()) {
            return new SpannableString(AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.serial_no) + " " + serial);
        } else if (macAddress != null && !macAddress.isEmpty()) {
            return new SpannableString(this.macAddress);
        } else if (ipv6Address != null && !ipv6Address.isEmpty()) {
            return new SpannableString(this.ipv6Address);
        } else {
            return new SpannableString("");
        }
    }

    /**
     * Counts the lookups whose active flag applyShadow set on its last run.
     */
    public int countActiveChannels() {
        int count = 0;
        for (CaDeviceLookup lookup : getChannelList()) {
            if (lookup.active) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Builds a multi-line description in a fixed order: serial, MAC, IPv4, IPv6, port and channel
     * count, cloud ID, then a conflict warning. device2 is not read. With nothing to show, it
     * returns the localized "none" string.
     */
    public String buildDescription(CameraDevice device2) {

        app.account.CameraDevice adaptrCaDevice = CameraDevice.findMatchingDevice(this, "-CA");
        String serial = this.getSerialNumber2();
        String desc = "";

        if (serial != null && !serial.isEmpty()) {
            desc = "Serial: " + serial + "\n\n";
        }
        if (macAddress != null && !macAddress.isEmpty()) {
            desc = desc + "MAC: " + macAddress + "\n\n";
        }
        if (ipv4 != null && !ipv4.isEmpty()) {
            desc = desc + getIpv4Line();
        }
        if (ipv6Address != null && !ipv6Address.isEmpty()) {
            desc = desc + "IPv6: " + ipv6Address + "\n\n";
        }

        if (getChannelList() != null && getChannelList().size() > 0) {

            // Port and channel count only appear when channels exist. Port is also left out for a
            // negative httpPort.
            if (this.httpPort > -1) {
                desc = desc + "Port: " + this.httpPort + "\n\n";
            }

            desc = desc + "Channels: " + getChannelList().size() + "\n\n";
        }


        // For a multi-stream device, the first channel in map order that has an account entry
        // supplies the Cloud ID. Otherwise the device-level "-CA" entry supplies it.
        if (AppUtils.hasMultipleStreams(this) && hasAuthenticatedChannel()) {

            // Show the cloud ID of the first channel that is installed
            for (CaDeviceLookup lookup : getChannelList()) {
                app.account.CameraDevice adaptrDevice = lookup.findCaDevice();

                if (adaptrDevice != null) {
                    desc = desc + "Cloud ID: " + adaptrDevice.serialNumber + "\n\n";
                    break;
                }
            }

        } else if (adaptrCaDevice != null && adaptrCaDevice.serialNumber != null) {
            desc = desc + "Cloud ID: " + adaptrCaDevice.serialNumber + "\n\n";
        }


        if (this.ipv4Conflict) {
            desc = desc + "\u26A0\uFE0F " + AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.camera_same_ipv4_address);
        }

        if (desc.isEmpty()) {
            desc = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.none);
        }

        return desc;
    }

    /**
     * Finds the active account device whose identifier matches this device's address followed by the given suffix.
     *
     * @param caPath Suffix added to the address, e.g. "-CA"
     */
    public static app.account.CameraDevice findMatchingDevice(CameraDevice device, String caPath) {
        for (int i = 0; i < AccountManager.instance.devices.size(); i++) {
            app.account.CameraDevice adaptrDevice = AccountManager.instance.devices.get(i);

            if (adaptrDevice.isActiveState() && device.nameMatches(adaptrDevice, device.ipAddress + caPath)) {
                return adaptrDevice;
            }
        }

        return null;
    }

    /** Compares ignoring "/" and "-" characters and case. */
    public boolean nameMatches(app.account.CameraDevice camDevice, String ipv4) {

        // camDevice.model must be non-null. The argument can be any identifier, not only an
        // address.
        String camDeviceId = camDevice.model.replace("/", "");
        String ipv4String = ipv4.replace("/", "");
        return camDeviceId.replace("-", "").equalsIgnoreCase(ipv4String.replace("-", ""));
    }

    /**
     * Reads the current Wi-Fi DHCP data and returns the address, gateway and netmask both as raw
     * ints in string form and as dotted text under "ipInfoConverted". It adds the IPv4 prefix
     * length as "netmaskend". As a side effect it sets the gateway field to dotted text.
     */
    public JSONObject readNetworkInfo() {

        String gateWayS, netmaskS, addressS;
        JSONObject regObj3 = new JSONObject();
        JSONObject ipInfoConverted = new JSONObject();

        int ipAddress;

        // "wifi" is the value of Context.WIFI_SERVICE, so this returns the WifiManager.
        WifiManager wifi = (WifiManager) PelvilorApplication.appContext.getApplicationContext().getSystemService("wifi");
        DhcpInfo d = wifi.getDhcpInfo();

        gateWayS = String.valueOf(d.gateway);
        addressS = String.valueOf(d.ipAddress);
        netmaskS = String.valueOf(d.netmask);
        ipAddress = d.ipAddress;

        // Stays 0 when no interface owns the local address or a lookup throws.
        short result = 0; // network prefix length (CIDR)

        try {

            InetAddress localIpAddress = InetAddress.getByName(intToIpv4(ipAddress));
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localIpAddress);
            if (networkInterface != null) {
                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                // When an interface has several IPv4 addresses, the prefix length of the last one
                // listed wins.
                for (InterfaceAddress address : interfaceAddresses) {
                    if (address.getAddress() instanceof Inet4Address) {
                        result = address.getNetworkPrefixLength();
                    }
                }
            }
        } catch (SocketException e) {
            e.toString();
        } catch (UnknownHostException e) {
            e.toString();
        }

        gateway = intToIpv4(d.gateway);

        try {

            regObj3.put("netmaskend", result);
            regObj3.put("address", addressS);
            regObj3.put("gateway", gateWayS);
            regObj3.put("netmask", netmaskS);

            ipInfoConverted.put("address", intToIpv4(d.ipAddress));
            ipInfoConverted.put("gateway", intToIpv4(d.gateway));
            ipInfoConverted.put("netmask", intToIpv4(d.netmask));

            regObj3.put("ipInfoConverted", ipInfoConverted);

        } catch (JSONException e) {
            e.toString();
        }
        return regObj3;
    }

    /**
     * Fills model and longSerial only when they are empty, so values that discovery already found
     * win. Both ports are always overwritten. "rtsp_port" and "http_port" must be numeric, because
     * optString gives "" for a missing key and Integer.parseInt rejects it with
     * NumberFormatException. rtspPort is set first, so a bad http_port leaves only rtspPort
     * updated.
     */
    public void applyDeviceInfo(JSONObject deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        if (model == null || model.isEmpty()) {
            model = deviceInfo.optString("model");
        }

        if (longSerial == null || longSerial.isEmpty()) {
            longSerial = deviceInfo.optString("serial");
        }

        this.rtspPort = Integer.parseInt(deviceInfo.optString("rtsp_port"));
        this.httpPort = Integer.parseInt(deviceInfo.optString("http_port"));
    }

}
