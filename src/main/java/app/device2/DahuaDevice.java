/*
 * A camera device type whose constructor and normalizeIcon fix its manufacturer, kind and display
 * flags. It also supplies its own default credentials, icon and naming rules.
 */
package app.device2;

import app.device.CameraDevice;

public class DahuaDevice extends CameraDevice
{
	public DahuaDevice()
	{
		manufacturer = "dahua";
		deviceKind = "IPC";
		name = "Device";
	}

	@Override
	public void normalizeIcon()
	{
		// The superclass runs first, so the fixed values below override whatever it set.
		super.normalizeIcon();
		selected = true;
		ready = true;
		multiPreview = true;
		deviceKind = "IPC";
		channel = 0;
		// Computed last, from this device, once the fields above are set.
		caOrDevice = CameraDevice.hasCaOrDevice(this);
	}
	
	@Override
	public String getDeviceName()
	{
		// Case-insensitive check. A name that lacks the manufacturer word gets the word, in upper
		// case, plus a space in front. The field itself is overwritten, so later calls find the
		// word and return the name unchanged; a null name stays null.
		if(deviceName != null && !deviceName.toLowerCase().contains("dahua".toLowerCase()))
		{
			deviceName = "dahua".toUpperCase() + " " + deviceName;
		}
		return deviceName;
	}

	@Override
	public void resetPassword()
	{
		password = "admin";
	}

	@Override
	public void resetUsername()
	{
		username2 = "admin";
	}

	@Override
    public boolean isDuplicateOf(CameraDevice device)
    {
        // True for any argument whenever this device has an authenticated channel.
        return super.isDuplicateOf(device) || hasAuthenticatedChannel();
    }

	@Override
	public boolean isDefaultHikvisionAddress()
	{
		// True only when ipAddress equals this one fixed address; a null ipAddress gives false.
		return "192.168.1.108".equals(ipAddress);
	}

	@Override
	public String getDefaultIconUrl()
	{
		return "drawable://2131230913";
	}

	@Override
	public String getManufacturer2()
	{
		return "Dahua";
	}

	@Override
	public String getDefaultShadowType()
	{
		return "dahua";
	}

	@Override
	public boolean isHikvision()
	{
		return true;
	}
}
