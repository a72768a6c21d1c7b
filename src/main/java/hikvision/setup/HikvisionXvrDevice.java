package hikvision.setup;

import android.text.Spannable;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.io.IoUtils;
import app.device.setup.DeviceViewHolder;
import connection.ConnectionManager;
import shadow.IotShadowManager;
import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.util.AppUtils;

/**
 * Recorder device. Its description and duplicate checks work from the channel list rather than a
 * single camera.
 */
public class HikvisionXvrDevice extends CameraDevice {

    public HikvisionXvrDevice() {
        manufacturer = "hikvision";
        deviceKind = "XVR";
        name = "Recorder";
    }

    @Override
    public void normalizeIcon() {
        // The fields below are set after super.normalizeIcon(), so they override whatever the base
        // class assigned, including deviceKind and a fixed channel 0.
        super.normalizeIcon();
        selected = true;
        streaming = true;
        multiPreview = true;
        deviceKind = "XVR";
        channel = 0;
        caOrDevice = CameraDevice.hasCaOrDevice(this);
    }

    @Override
    public JSONObject buildCredentialsJson(ConnectionManager cm) {
        // cm must be an IotShadowManager, or this cast throws ClassCastException.
        IotShadowManager im = (IotShadowManager) cm;
        // Only the AES-encrypted password, keyed with the CA link's secret key, goes into the
        // shadow state.
        String encryptedPassword = AppUtils.encryptAes256Base64(im.caLink.getSecretKey(), password);
        JSONObject shadowDeviceState = new JSONObject();
        try {
            JSONObject credentials = new JSONObject();
            credentials.put("username", username);
            credentials.put("password", encryptedPassword);
            JSONObject actions = new JSONObject();
            actions.put("authenticate", true);
            shadowDeviceState.put("credentials", credentials);
            shadowDeviceState.put("actions", actions);
            shadowDeviceState.put("type", "hikvision-xvr");
            shadowDeviceState.put("tz", IoUtils.getTimeZoneId());
            shadowDeviceState.put("tzOffset", IoUtils.getTimeZoneOffset());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wrapShadowDevices(shadowDeviceState);
    }

    @Override
    public String buildDescription(CameraDevice theDevice) {
        String description = "";
        String serialNumber = this.getSerialNumber2();
        if (serialNumber != null&&!serialNumber.isEmpty()) {
            description+="Serial: "+serialNumber+"\n\n";
        }
        if (null != macAddress&&!macAddress.isEmpty()) {
            description+="MAC: ";
            description+=macAddress;
            description+="\n\n";
        }
        if (null != ipv4Address&&!ipv4Address.isEmpty()) {
            description+=getIpv4Line();
        }
        if (null != ipv6Address&&!ipv6Address.isEmpty()) {
            description+="IPv6: ";
            description+=ipv6Address;
            description+="\n\n";
        }
        List<CaDeviceLookup> channelList = getChannelList();
        // Port and channel count appear only when at least one channel exists. A negative httpPort
        // skips the port line.
        if (channelList.size() > 0) {
            if (httpPort > -1) {
                description+="Port: "+httpPort+"\n\n";
            }
            description+="Channels: "+channelList.size()+"\n\n";
        }

        // Only the first channel that resolves to a cloud device is listed
        if (hasAuthenticatedChannel()) {
            for (CaDeviceLookup cdl : channelList) {
                app.account.CameraDevice theCa = cdl.findCaDevice();
                if (theCa != null) {
                    description += "Cloud ID: ";
                    description += theCa.serialNumber;
                    description += "\n\n";
                    break;
                }
            }
        }

        
        // The warning goes last and, unlike the other lines, has no trailing blank line.
        if (ipv4Conflict) {
            description+="⚠️ ";
            description+=AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.camera_same_ipv4_address);
        }
        return description;
    }

    @Override
    public Spannable buildSummary() {
        return super.buildSummary();
    }

    @Override
    public void resetPassword() {
        password = "12345";
    }

    @Override
    public void resetUsername() {
        username = "admin";
    }

    @Override
    public boolean isDuplicateOf(CameraDevice theDevice) {
        // An empty channel list means the device is never treated as a duplicate.
        for (CaDeviceLookup cdl : getChannelList()) {
            if (cdl.matchesCaDevice(theDevice)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateInstallStatus(CameraDevice thePc) {
        checked = true;
        ready = true;
        // Only the status text depends on an authenticated channel; the colour is the same in both
        // branches.
        if (hasAuthenticatedChannel()) {
            installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.installed);
            statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        } else {
            installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.ready_to_install);
            statusColor = DeviceViewHolder.HIGHLIGHT_COLOR;
        }
    }

    @Override
    public String getDefaultIconUrl() {
        return "drawable://2131231033";
    }

    @Override
    public String getDefaultShadowType() {
        return "hikvision-xvr";
    }

    @Override
    public boolean isForceDisplayCa() {
        return true;
    }

}
