/*
 * Presenter for one device's camera list, holding the device, the list of camera entries it shares
 * with the fragment, and the order used to sort them. The constructor marks the device checked and
 * ready, and onConnected then either clears that state when no channel is active or lets the
 * device compute its own install status. sendEncryptionPopupEvent reports the choice made in the
 * encryption and HikConnect dialogs through the connection's metadata uploader.
 */
package app.camera.setup;

import app.device.CaDeviceLookup;
import app.device.CameraDevice;
import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;
import app.stream.MetadataUploader;
import app.util.AppUtils;

import android.graphics.Color;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import comparators.SubscriberComparator;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraPresenter extends DevicePresenterBase<CameraListView> {
    public static final int UNSET_FLAG = 0;

    public final CameraDevice device;
    public final List<CaDeviceLookup> cameras;
    public boolean allSelected = false;
    /**
     * Read by DisableEncryptionCallback to decide whether the unencrypted-streams dialog follows
     * the encryption prompt.
     */
    public boolean encryptionRequested = false;

    /**
     * CameraListFragment uses this comparator to sort the camera list before it reaches the
     * adapter.
     */
    public final Comparator<CaDeviceLookup> deviceComparator = SubscriberComparator.NATURAL_ORDER;

    public CameraPresenter(CameraListView view, DevicePresenter parent, CameraDevice d, List<CaDeviceLookup> cameras) {
        super(view, parent);
        device = d;
        this.cameras = cameras;

        // These flags last only until onConnected, which resets them when no channel is active.
        d.checked = true;
        d.ready = true;
    }

    @Override
    public void onConnected() {
        super.onConnected();

        // With zero active channels the device is reset to unchecked and not ready; its status
        // reads the uninstall note if a channel is authenticated and is blank otherwise.
        if(device.countActiveChannels() == 0) {
            if(device.hasAuthenticatedChannel()) {
                device.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_uninstall);
                device.statusColor = Color.BLACK;
                device.checked = false;
                device.ready = false;
            } else {
                device.installStatus = "";
                device.statusColor = Color.BLACK;
                device.checked = false;
                device.ready = false;
            }
        } else {
            // With at least one active channel, the device builds its own status from the
            // presenter's device.
            device.updateInstallStatus(getDevice());
        }
    }

    /**
     * Sends a settings event named "encryption_popup" whose action property carries the value, and
     * the HikConnect dialog results are sent under this same event name. A JSONException from put
     * is ignored, so the event is still queued, possibly without its action property.
     */
    public void sendEncryptionPopupEvent(String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("action", value);
        } catch (JSONException e) {
        }
        MetadataUploader uploader = getCallback().getConnection();
        uploader.queueEvent(uploader.eventBuilder.settingsEvent("encryption_popup", properties), true);
    }
}
