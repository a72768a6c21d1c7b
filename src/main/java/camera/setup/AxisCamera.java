/*
 * Describes a camera from this manufacturer by filling the base CameraDevice fields with fixed
 * values. The constructor sets identity, normalizeIcon forces state flags after the base pass, and
 * the overrides supply default credentials, a prefixed display name, the icon and the shadow type.
 * Duplicate detection switches to per-channel matching when the device has multiple streams.
 */
package camera.setup;

import java.util.ArrayList;

import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.util.AppUtils;

public class AxisCamera extends CameraDevice
{
    public AxisCamera()
    {
        this.manufacturer = "axis";
        this.deviceKind = "IPC";
        this.name = "Device";
    }

    @Override
    public void normalizeIcon()
    {
        // The base normalization runs first, so the assignments below override whatever it set.
        super.normalizeIcon();
        this.selected = true;
        this.online = true;
        this.multiPreview = true;
        this.deviceKind = "IPC";
        this.channel = 0;
        this.caOrDevice = CameraDevice.hasCaOrDevice(this);
    }

    @Override
    public String getDeviceName()
    {
        // The prefix is added only when the lowercased name lacks it, so repeated calls don't
        // stack it: "Cam 1" becomes "AXIS Cam 1" and then stays that way.
        if(this.deviceName != null && !this.deviceName.toLowerCase().contains("axis"))
            this.deviceName = "axis".toUpperCase() + " " + this.deviceName;
        return this.deviceName;
    }

    @Override
    public void resetPassword()
    {
        this.password = "pass";
    }

    @Override
    public void resetUsername()
    {
        this.username2 = "root";
    }

    @Override
    public boolean isDuplicateOf(CameraDevice other)
    {
        // Single-stream devices use the base comparison. Otherwise every channel is checked, the
        // first match counts as a duplicate, and an empty channel list gives false.
        if(!AppUtils.hasMultipleStreams(this))
            return super.isDuplicateOf(other);
        ArrayList channels = (ArrayList) this.getChannelList();
        for(Object channel : channels)
        {
            if(((CaDeviceLookup) channel).matchesCaDevice(other))
                return true;
        }
        return false;
    }

    @Override
    public String getDefaultIconUrl()
    {
        return "drawable://" + 2131230814;
    }

    @Override
    public String getDefaultShadowType()
    {
        return "axis";
    }
}
