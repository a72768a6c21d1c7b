/*
 * Maps discovery keys to Components parsed from JSON and turns them into camera objects.
 * getDevices picks a CameraDevice subclass for each online service from its source string, then
 * copies Info and address fields into it, with the map key as shadowKeyText. isSameSource compares
 * a stored service's source with a given one, looking up the entry by the camera's hostname.
 */
package com.pelvilor.manythingviewer.Classes.iot.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow.Info;

import app.util.AppUtils;

import app.device.CameraDevice;

import app.device2.DahuaDevice;

import hikvision.setup.HikvisionXvrDevice;

import app.onvif.OnvifDevice;

import devices.IpcDevice;
import devices.RecorderDevice;

public class DiscoveryResult extends HashMap<String, DiscoveryResult.Component> {
    public static final String SOURCE_ARP = "arp";
    public static final String SOURCE_HIKVISION = "hikvision";
    public static final String SOURCE_ONVIF = "onvif";
    public static final String SOURCE_VIVOTEK = "vivotek";
    public static final String SOURCE_DAHUA = "dahua";
    public static final String TAG = DiscoveryResult.class.getSimpleName();

    /**
     * Overwrites serial and model even with null values from Info, unlike
     * AwsIotShadow.Info.update, which skips blank ones.
     */
    private void updateInfo(CameraDevice d, String key) {
        if (d == null) {
            return;
        }
        Info info = this.get(key).getInfo();
        if (info == null) {
            return;
        }
        d.serial = info.getSerial();
        d.model = info.getModel();
    }

    public List<CameraDevice> getDevices() {
        ArrayList<CameraDevice> devices = new ArrayList<>();
        for (String key : this.keySet()) {
            Service s = this.get(key).getService();
            // Only services whose online flag is exactly true are converted; a null flag or
            // missing service skips the entry.
            if (s != null && s.getOnline() != null && s.getOnline()) {
                String tag = CameraDevice.TAG;
                CameraDevice device;
                // onvif gives an OnvifDevice with numericProfileKeys on, arp and hikvision both
                // give HikvisionXvrDevice, and dahua gives DahuaDevice. vivotek splits on the
                // name, so "N100" gives RecorderDevice while "IP8" or a null name gives IpcDevice.
                // Any other or null source gives a plain CameraDevice.
                if (s.getSource() != null && SOURCE_ONVIF.equals(s.getSource())) {
                    OnvifDevice onvifDevice = new OnvifDevice();
                    device = onvifDevice;
                    onvifDevice.numericProfileKeys = true;
                } else if (s.getSource() != null && SOURCE_ARP.equals(s.getSource())) {
                    device = new HikvisionXvrDevice();
                } else if (s.getSource() != null && SOURCE_HIKVISION.equals(s.getSource())) {
                    device = new HikvisionXvrDevice();
                } else if (s.getSource() != null && SOURCE_DAHUA.equals(s.getSource())) {
                    device = new DahuaDevice();
                } else if (s.getSource() != null && SOURCE_VIVOTEK.equals(s.getSource())) {
                    if (s.getName() == null || !s.getName().startsWith("N")) {
                        device = new IpcDevice();
                    } else {
                        device = new RecorderDevice();
                    }
                } else {
                    device = new CameraDevice();
                }
                updateInfo(device, key);
                device.shadowKeyText = key;
                device.name = s.getName();
                device.hostname = s.getHostname();
                // A null port leaves the device's own default in place.
                if (s.getPort() != null) {
                    device.port = s.getPort();
                }
                device.ipv4Address = s.getIp();
                device.macAddress = s.getMacAddress();

                device.ipv4 = s.getIpv4();
                device.ipv6Address = s.getIpv6();

                // Copy the plain IP into the IPv4 or IPv6 field, depending on its form.
                if(s.getIp() != null) {
                    // Runs after ipv4 and ipv6Address were copied, so it overrides them; both
                    // branches can apply, and the fe80:: match ignores case, e.g. "FE80::1" goes
                    // into ipv6Address.
                    if(AppUtils.isValidHost(s.getIp()))
                        device.ipv4 = s.getIp();
                    if(s.getIp().toLowerCase().contains("fe80::"))
                        device.ipv6Address = s.getIp();
                }

                devices.add(device);
            }
        }
        return devices;
    }

    public boolean isSameSource(CameraDevice cameraDevice, String source) {
        // Looks up by hostname, not shadowKeyText; false for a null source, no entry under that
        // hostname, or an entry without a service, and cameraDevice must be non-null.
        return source != null && this.get(cameraDevice.hostname) != null && this.get(cameraDevice.hostname).getService() != null && source.equals(this.get(cameraDevice.hostname).getService().getSource());
    }

    /**
     * Info is AwsIotShadow's nested class by import, while Reachability resolves to this package's
     * top-level class; there are only getters, so values come from Gson.
     */
    public class Component {
        @SerializedName("info")
        private Info info;
        @SerializedName("reachability")
        private Reachability reachability;
        @SerializedName("service")
        private Service service;

        public Component() {
        }

        public Info getInfo() {
            return info;
        }

        public Reachability getReachability() {
            return reachability;
        }

        public Service getService() {
            return service;
        }
    }
}
