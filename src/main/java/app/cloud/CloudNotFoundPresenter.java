/*
 * Adds nothing to AdapterLinkPresenter; it exists so the fragment gets a presenter typed for
 * CloudNotFoundView.
 */
package app.cloud;

import app.cloudid.AdapterLinkPresenter;
import app.devices.DevicePresenter;

public class CloudNotFoundPresenter extends AdapterLinkPresenter
{
	public CloudNotFoundPresenter(CloudNotFoundView view, DevicePresenter devicePresenter)
	{
		super(view, devicePresenter);
	}
}
