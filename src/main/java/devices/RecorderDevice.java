/*
 * Recorder subtype with the same fixed manufacturer, selection, streaming and channel 0 defaults
 * as the IPC type. It uses model "XVR", name "Recorder", shadow type "vivotek-xvr" and reset
 * username "admin". Duplicate detection works through its channel list in the same way. Name
 * matching is left to the base class.
 */
package devices;

import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.util.AppUtils;

import java.util.ArrayList;

public class RecorderDevice extends CameraDevice
{
    @Override
    public void normalizeIcon()
    {
        // The fixed values below are applied after the base step, so they replace whatever it set.
        super.normalizeIcon();
        selected = true;
        streaming = true;
        multiPreview = true;
        model = "XVR";
        channel = 0;
        // This is computed after model and channel are fixed.
        caOrDevice = CameraDevice.hasCaOrDevice(this);
    }

    @Override
    public String getDeviceName()
    {
        // Adds the "VIVOTEK " prefix to the stored name at most once, because the contains check
        // ignores case.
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
        username2 = "admin";
    }

    @Override
    public boolean isDuplicateOf(CameraDevice other)
    {
        // A device with a single stream falls back to the base comparison. With multiple streams,
        // the first channel entry that matches the other device makes this true.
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
        return "vivotek-xvr";
    }

    public RecorderDevice()
    {
        super();
        manufacturer = "vivotek";
        model = "XVR";
        this.name = "Recorder";
    }
}
