/*
 * Camera device subtype with fixed defaults for an IPC camera. The constructor sets manufacturer
 * "vivotek" and model "IPC". After the base step, normalizeIcon forces the device to be selected,
 * streaming and in multi-preview on channel 0. The display name, the credential resets, duplicate
 * detection and portal name matching are overridden. A device with multiple streams counts as a
 * duplicate when any of its channel entries matches the other device.
 */
package devices;

import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.util.AppUtils;

import java.util.ArrayList;

public class IpcDevice extends CameraDevice
{
    @Override
    public void normalizeIcon()
    {
        super.normalizeIcon();
        // These lines run after the base method, so their values replace whatever it set.
        selected = true;
        streaming = true;
        multiPreview = true;
        model = "IPC";
        channel = 0;
        // This is computed last, after model and channel have their fixed values.
        caOrDevice = CameraDevice.hasCaOrDevice(this);
    }

    @Override
    public String getDeviceName()
    {
        // Prefixes "VIVOTEK " and changes the stored name. The contains check ignores case, so
        // repeated calls do not stack the prefix. For example, "Lobby" becomes "VIVOTEK Lobby" and
        // then stays that way.
        if ( (deviceName != null) && (!deviceName.toLowerCase().contains("vivotek")) )
        {
            deviceName = "vivotek".toUpperCase() + " " + deviceName;
        }
        return deviceName;
    }

    @Override
    public void resetPassword()
    {
        password = "12345";
    }

    @Override
    public void resetUsername()
    {
        username2 = "root";
    }

    @Override
    public boolean isDuplicateOf(CameraDevice other)
    {
        // Without multiple streams the base comparison decides. Otherwise each channel entry is
        // checked, and the first match returns true.
        if (!AppUtils.hasMultipleStreams(this))
        {
            return super.isDuplicateOf(other);
        }
        for (CaDeviceLookup ca : (ArrayList<CaDeviceLookup>) (ArrayList) getChannelList())
        {
            if (ca.matchesCaDevice(other))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean nameMatches(app.account.CameraDevice registeredCamera, String portalAddress)
    {
        if (super.nameMatches(registeredCamera, portalAddress))
        {
            return true;
        }
        // If the base check fails, shadowKeyText followed by the portal address, with every colon
        // removed, must equal the registered model, ignoring case. For example, key "ab" and
        // address "10:20" give "ab1020".
        String candidatePortalName = shadowKeyText + portalAddress;
        candidatePortalName = candidatePortalName.replace(":", "");
        if (!registeredCamera.model.equalsIgnoreCase(candidatePortalName))
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDefaultHikvisionAddress()
    {
        // Only this exact address string counts as the default.
        return "192.168.1.108".equals(ipAddress);
    }

    @Override
    public String getDefaultIconUrl()
    {
        return "drawable://2131231587";
    }

    @Override
    public boolean isHikvision()
    {
        return true;
    }

    @Override
    public String getDefaultShadowType()
    {
        return "vivotek";
    }

    public IpcDevice()
    {
        super();
        manufacturer = "vivotek";
        model = "IPC";
        this.name = "Device";
    }
}
