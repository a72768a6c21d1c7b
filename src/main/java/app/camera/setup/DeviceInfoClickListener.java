/*
 * Opens a dialog listing whatever identifiers are known for one camera: its serial (token), its
 * formatted MAC address, and the cloud ID of the device found for it. If none are known, the
 * dialog shows the localized "none" text. CameraAdapter creates one listener per bind, so each
 * listener keeps the camera of its row at that moment.
 */
package app.camera.setup;

import app.device.CaDeviceLookup;
import app.cache.events.MultiRoleAdapter;
import app.ui.BaseFragment;
import app.util.AppUtils;

import android.view.View;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

public final class DeviceInfoClickListener implements View.OnClickListener {
    public final CameraViewHolder holder;
    public final CaDeviceLookup camera;

    @Override
    public final void onClick(View v) {
        CameraViewHolder this_ = holder;
        CaDeviceLookup camera = this.camera;
        // Assumes the holder's host is a CameraListFragment, which provides createDialog.
        BaseFragment fragment = (CameraListFragment) this_.host;
        app.account.CameraDevice caDevice = camera.findCaDevice();

        // Collect serial, MAC address and cloud id, whichever are known
        String info;
        String token = camera.token;
        if (token != null && !token.isEmpty()) {
            // Each section ends with a blank line. For example, the token "X1" with no MAC address
            // and no cloud device gives "Serial: X1\n\n".
            info = "Serial: " + camera.token + "\n\n";
        } else {
            info = "";
        }
        String macAddress = camera.device.macAddress;
        if (macAddress != null && !macAddress.isEmpty()) {
            // The MAC section adds no separator of its own; spacing comes from formatMacAddress.
            info = info + camera.device.formatMacAddress();
        }
        if (caDevice != null) {
            String cloudId = caDevice.serialNumber;
            if (cloudId != null && !cloudId.isEmpty()) {
                info = info + "Cloud ID: " + caDevice.serialNumber + "\n\n";
            }
        }
        // Falls back to the localized none text only when no section was added.
        fragment.createDialog("", info.isEmpty() ? AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.none) : info, 3, MultiRoleAdapter.DIALOG_DISMISS);
    }

    public DeviceInfoClickListener(CameraViewHolder holder, CaDeviceLookup camera) {
        this.holder = holder;
        this.camera = camera;
    }
}
