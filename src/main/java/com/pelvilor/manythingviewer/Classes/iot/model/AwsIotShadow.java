/*
 * Models a device shadow document for Gson, nested as state, then reported, which holds a bucket
 * URL, discovery data and a map of Device entries keyed by each camera's shadowKeyText. The
 * IotShadowStore methods walk that chain with a null check at each level and fall back to null, ""
 * or an empty map, so a partial document yields defaults instead of failing. updateDevice copies
 * shadow data into a CameraDevice through Info.update and each Channel.update, while
 * updateDeviceShadow goes the other way, inserting or merging a Device into the reported map. The
 * bucket and discovery setters do nothing until state and reported exist.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import shadow.IotShadowStore;

import app.device.CaDeviceLookup;
import app.device.CameraDevice;

import app.onvif.OnvifDevice;

public class AwsIotShadow implements IotShadowStore {
    /**
     * transient keeps the tag out of Gson serialization and deserialization.
     */
    private final transient String TAG = AwsIotShadow.class.getSimpleName();
    /**
     * Sole root of the document; while it is null, every accessor returns its default and every
     * setter on the outer class is a no-op.
     */
    @SerializedName("state")
    private State state;

    public AwsIotShadow() {
    }

    @Override
    public void clear() {
        if (this.getState() == null) {
            return;
        }
        if (this.getState().getReported() == null) {
            return;
        }
        if (this.getState().getReported().getDiscoveryData() != null) {
            this.getState().getReported().setDiscoveryData("");
        }
        if (this.getState().getReported().getDevices() == null) {
            return;
        }
        this.getState().getReported().getDevices().clear();
    }

    @Override
    public Device findDevice(CameraDevice device) {
        if (device == null) {
            return null;
        }
        if (this.getState() == null) {
            return null;
        }
        if (this.getState().getReported() == null) {
            return null;
        }
        if (this.getState().getReported().getDevices() == null) {
            return null;
        }
        return this.getState().getReported().getDevices().get(device.shadowKeyText);
    }

    @Override
    public String getBucketUrl() {
        if (this.getState() == null) {
            return "";
        }
        if (this.getState().getReported() == null) {
            return "";
        }
        if (this.getState().getReported().getBucket() == null) {
            return "";
        }
        return this.getState().getReported().getBucket();
    }

    @Override
    public Map<String, Device> getDeviceMap() {
        if (this.getState() == null) {
            return new HashMap<>();
        }
        if (this.getState().getReported() == null) {
            return new HashMap<>();
        }
        if (this.getState().getReported().getDevices() == null) {
            return new HashMap<>();
        }
        return this.getState().getReported().getDevices();
    }

    @Override
    public String getDiscoveryData() {
        if (this.getState() == null) {
            return "";
        }
        if (this.getState().getReported() == null) {
            return "";
        }
        if (this.getState().getReported().getDiscoveryData() == null) {
            return "";
        }
        return this.getState().getReported().getDiscoveryData();
    }

    public State getState() {
        return state;
    }

    /**
     * Creates neither state nor reported, so with either missing the URL is silently dropped.
     */
    public void setBucketUrl(String bucketUrl) {
        if (this.getState() == null) {
            return;
        }
        if (this.getState().getReported() == null) {
            return;
        }
        this.getState().getReported().setBucket(bucketUrl);
    }

    /**
     * Same silent drop as setBucketUrl when state or reported is missing.
     */
    public void setDiscoveryData(String discoveryData) {
        if (this.getState() == null) {
            return;
        }
        if (this.getState().getReported() == null) {
            return;
        }
        this.getState().getReported().setDiscoveryData(discoveryData);
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public void updateDevice(CameraDevice device) {
        if (device == null) {
            return;
        }
        if (this.getState() == null) {
            return;
        }
        if (this.getState().getReported() == null) {
            return;
        }
        if (this.getState().getReported().getDevices() == null) {
            return;
        }
        Device d = this.getState().getReported().getDevices().get(device.shadowKeyText);
        if (d == null) {
            return;
        }
        if (d.getInfo() != null) {
            d.getInfo().update(device);
        }
        if (d.getChannels() != null) {
            // Every channel entry is applied; each Channel.update only adds channels the camera
            // lacks.
            for (String key : d.getChannels().keySet()) {
                Channel channel = d.getChannels().get(key);
                channel.update(device);
            }
        }
    }

    /**
     * Writes into the shadow: a new key stores d itself, while an existing key keeps its Device
     * object and merges into it, so holders of that object see the new values. Nothing happens
     * while state, reported or the map is missing.
     */
    public void updateDeviceShadow(String keyText, Device d) {
        if (this.getState() == null) {
            return;
        }
        if (this.getState().getReported() == null) {
            return;
        }
        if (this.getState().getReported().getDevices() == null) {
            return;
        }
        HashMap<String, Device> map = this.getState().getReported().getDevices();
        if (!map.containsKey(keyText)) {
            map.put(keyText, d);
        } else {
            Device d2 = map.get(keyText);
            // Merge rules: type stays when d's type is null, info and authentication are replaced
            // even by null, and channels merge key by key so old ones survive. Actions, addByIP,
            // credentials, reachability, the time zone fields and warnings of the existing Device
            // are kept.
            d2.setType(d.getType());
            d2.setInfo(d.getInfo());
            d2.setChannels(d.getChannels());
            d2.setAuthentication(d.getAuthentication());
        }
    }

    public static class State {
        @SerializedName("reported")
        private Reported reported;

        public Reported getReported() {
            return reported;
        }

        public void setReported(Reported reported) {
            this.reported = reported;
        }
    }

    /**
     * devices starts as an empty map, which remains when the JSON lacks that key; setDevices(null)
     * can still make it null, which the outer class guards against.
     */
    public static class Reported {
        @SerializedName("bucket")
        private String bucket;
        @SerializedName("devices")
        private HashMap<String, Device> devices = new HashMap<>();
        @SerializedName("discoveryData")
        private String discoveryData;

        public String getBucket() {
            return bucket;
        }

        /**
         * Returns the live map, which the outer class mutates directly.
         */
        public HashMap<String, Device> getDevices() {
            return devices;
        }

        public String getDiscoveryData() {
            return discoveryData;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setDevices(HashMap<String, Device> devices) {
            this.devices = devices;
        }

        public void setDiscoveryData(String discoveryData) {
            this.discoveryData = discoveryData;
        }
    }

    /**
     * One shadow entry per camera; channels and warnings start empty and every other field stays
     * null until set.
     */
    public static class Device {
        @SerializedName("actions")
        private Actions actions;
        @SerializedName("addByIP")
        private AddByIP addByIP;
        @SerializedName("authentication")
        private Authentication authentication;
        @SerializedName("channels")
        private HashMap<String, Channel> channels = new HashMap<>();
        @SerializedName("credentials")
        private Credentials credentials;
        @SerializedName("info")
        private Info info;
        @SerializedName("reachability")
        private Reachability reachability;
        @SerializedName("timezonePOSIX")
        private String timezonePosix;
        @SerializedName("type")
        private String type;
        @SerializedName("tz")
        private String tz;
        @SerializedName("tzOffset")
        private String tzOffset;
        @SerializedName("warnings")
        private ArrayList<String> warnings = new ArrayList<>();

        public Actions getActions() {
            return actions;
        }

        public AddByIP getAddByIP() {
            return addByIP;
        }

        public Authentication getAuthentication() {
            return authentication;
        }

        public HashMap<String, Channel> getChannels() {
            return channels;
        }

        public Credentials getCredentials() {
            return credentials;
        }

        public Info getInfo() {
            return info;
        }

        public Reachability getReachability() {
            return reachability;
        }

        public String getTimezonePosix() {
            return timezonePosix;
        }

        public String getType() {
            return type;
        }

        public String getTz() {
            return tz;
        }

        public String getTzOffset() {
            return tzOffset;
        }

        public ArrayList<String> getWarnings() {
            return warnings;
        }

        public void setActions(Actions actions) {
            this.actions = actions;
        }

        public void setAddByIP(AddByIP addByIP) {
            this.addByIP = addByIP;
        }

        public void setAuthentication(Authentication authentication) {
            this.authentication = authentication;
        }

        /**
         * Merges rather than replaces: each argument entry is put into the existing map, so
         * channels cannot be removed this way. The argument must be non-null because its keySet is
         * iterated. Example: existing {1, 2} plus argument {2, 3} gives {1, 2, 3}, with 2 from the
         * argument.
         */
        public void setChannels(HashMap<String, Channel> channels) {
            for (String key : channels.keySet()) {
                this.channels.put(key, channels.get(key));
            }
        }

        public void setCredentials(Credentials credentials) {
            this.credentials = credentials;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        public void setReachability(Reachability reachability) {
            this.reachability = reachability;
        }

        public void setTimezonePosix(String timezonePosix) {
            this.timezonePosix = timezonePosix;
        }

        /**
         * A null type is ignored so the previous one stays, unlike the other setters, which accept
         * null.
         */
        public void setType(String type) {
            if (type != null) {
                this.type = type;
            }
        }

        public void setTz(String tz) {
            this.tz = tz;
        }

        public void setTzOffset(String tzOffset) {
            this.tzOffset = tzOffset;
        }
    }

    /**
     * Only update reads these values; deviceType and lastResponseCode are never applied to a
     * camera.
     */
    public class Info {
        @SerializedName("deviceType")
        private String deviceType;
        @SerializedName("dhcp_enabled")
        private String dhcp_enabled;
        @SerializedName("firmwareVersion")
        private String firmwareVersion;
        @SerializedName("lastResponseCode")
        private Integer lastResponseCode;
        @SerializedName("manufacturer")
        private String manufacturer;
        @SerializedName("model")
        private String model;
        @SerializedName("serial")
        private String serial;

        public Info() {
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDhcp_enabled() {
            return dhcp_enabled;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public Integer getLastResponseCode() {
            return lastResponseCode;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        public String getSerial() {
            return serial;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDhcp_enabled(String dhcp_enabled) {
            this.dhcp_enabled = dhcp_enabled;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setLastResponseCode(Integer lastResponseCode) {
            this.lastResponseCode = lastResponseCode;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        /**
         * Firmware version, manufacturer, model and serial reach the camera only when non-null and
         * non-empty, so a blank shadow value never erases what the camera already holds.
         */
        public void update(CameraDevice device) {
            if (device == null) {
                return;
            }
            if (this.getFirmwareVersion() != null && !this.getFirmwareVersion().isEmpty()) {
                device.firmware2 = this.getFirmwareVersion();
            }
            if (this.getManufacturer() != null && !this.getManufacturer().isEmpty()) {
                device.manufacturer = this.getManufacturer();
            }
            if (this.getModel() != null && !this.getModel().isEmpty()) {
                device.model2 = this.getModel();
            }
            if (this.getSerial() != null && !this.getSerial().isEmpty()) {
                device.serial = this.getSerial();
            }
            // Boolean.valueOf yields true only for "true" in any letter case, so "1" or "yes" give
            // false. It is applied only to an OnvifDevice with numericProfileKeys set, which
            // DiscoveryResult.getDevices creates for the onvif source; other devices ignore the
            // value.
            if (this.getDhcp_enabled() != null && device instanceof OnvifDevice) {
                OnvifDevice onvifDevice = (OnvifDevice) device;
                Boolean b = Boolean.valueOf(this.getDhcp_enabled());
                if (onvifDevice.numericProfileKeys) {
                    onvifDevice.defaultFlag = b;
                }
            }
        }
    }

    public static class Channel {
        @SerializedName("active")
        private Boolean active;
        @SerializedName("apiHost")
        private String apiHost;
        @SerializedName("apiKey")
        private String apiKey;
        @SerializedName("deviceId")
        private String deviceId;
        @SerializedName("id")
        private String id;
        @SerializedName("selected")
        private Boolean selected;
        @SerializedName("userId")
        private String userId;

        public Channel() {
        }

        public Boolean getActive() {
            return active;
        }

        public String getApiHost() {
            return apiHost;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getId() {
            return id;
        }

        public Boolean getSelected() {
            return selected;
        }

        public String getUserId() {
            return userId;
        }

        public void setActive(Boolean active) {
            this.active = active;
        }

        public void setApiHost(String apiHost) {
            this.apiHost = apiHost;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Adds a CaDeviceLookup with slotIndex set to this channel's id only when the camera has
         * no channel under that id, so existing entries are never replaced and a null id adds
         * nothing. device must be non-null, which updateDevice ensures before calling.
         */
        public void update(CameraDevice device) {
            if (this.getId() != null && !device.getChannels().containsKey(this.getId())) {
                CaDeviceLookup lookup = new CaDeviceLookup(device);
                lookup.slotIndex = this.getId();
                device.getChannels().put(this.getId(), lookup);
            }
        }
    }

    /**
     * JSON "reason" lands in authenticationFailedReason, which has no setter, and the
     * needsActivation getter lacks the get prefix.
     */
    public class Authentication {
        @SerializedName("authenticated")
        private Boolean authenticated;
        @SerializedName("reason")
        private String authenticationFailedReason;
        @SerializedName("needsActivation")
        private Boolean needsActivation;
        @SerializedName("tested")
        private Boolean tested;
        @SerializedName("timeTested")
        private Integer timeTested;

        public Authentication() {
        }

        public Boolean getAuthenticated() {
            return authenticated;
        }

        public String getAuthenticationFailedReason() {
            return authenticationFailedReason;
        }

        public Boolean getTested() {
            return tested;
        }

        public Integer getTimeTested() {
            return timeTested;
        }

        public Boolean needsActivation() {
            return needsActivation;
        }

        public void setAuthenticated(Boolean authenticated) {
            this.authenticated = authenticated;
        }

        public void setNeedsActivation(Boolean needsActivation) {
            this.needsActivation = needsActivation;
        }

        public void setTested(Boolean tested) {
            this.tested = tested;
        }

        public void setTimeTested(Integer timeTested) {
            this.timeTested = timeTested;
        }
    }

    /**
     * A separate type from the package's top-level Reachability, differing by its tested field.
     */
    public class Reachability {
        @SerializedName("ip")
        private String ip;
        @SerializedName("reachable")
        private Boolean reachable;
        @SerializedName("tested")
        private Boolean tested;
        @SerializedName("timeTested")
        private Integer timeTested;

        public Reachability() {
        }

        public String getIp() {
            return ip;
        }

        public Boolean getReachable() {
            return reachable;
        }

        public Boolean getTested() {
            return tested;
        }

        public Integer getTimeTested() {
            return timeTested;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setReachable(Boolean reachable) {
            this.reachable = reachable;
        }

        public void setTested(Boolean tested) {
            this.tested = tested;
        }

        public void setTimeTested(Integer timeTested) {
            this.timeTested = timeTested;
        }
    }

    public static class AddByIP {
        @SerializedName("ip")
        private String ip;
        @SerializedName("port")
        private String port;

        public AddByIP() {
        }

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }

    /**
     * Username and password are plain strings that Gson writes out with the rest of a Device.
     */
    public static class Credentials {
        @SerializedName("password")
        private String password;
        @SerializedName("username")
        private String username;

        public Credentials() {
        }

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Flags are boxed, so an action absent from the JSON is null rather than false.
     */
    public static class Actions {
        @SerializedName("authenticate")
        private Boolean authenticate;
        @SerializedName("install")
        private Boolean install;
        @SerializedName("uninstall")
        private Boolean uninstall;

        public Actions() {
        }

        public Boolean getAuthenticate() {
            return authenticate;
        }

        public Boolean getInstall() {
            return install;
        }

        public Boolean getUninstall() {
            return uninstall;
        }

        public void setAuthenticate(Boolean authenticate) {
            this.authenticate = authenticate;
        }

        public void setInstall(Boolean install) {
            this.install = install;
        }

        public void setUninstall(Boolean uninstall) {
            this.uninstall = uninstall;
        }
    }
}
