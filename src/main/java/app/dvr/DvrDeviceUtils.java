/*
 * Fills a recorder from a device-lookup JSON response and links its channels. applyDeviceJson
 * copies fields from the first result, then for each channel number in linkSerials it reuses or
 * creates a CaDeviceLookup keyed by that number as text. Each lookup is passed to
 * applyChannelState before the recorder is added to the presenter's delegate. applyChannelState
 * checks that the shadow has the lookup's slot, then marks the lookup active and updates install
 * status when it matches the presenter's device.
 */
package app.dvr;

import com.pelvilor.manythingviewer.Classes.iot.model.AwsIotShadow;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.devices.DevicePresenter;
import app.devices.DevicePresenterBase;

import app.device.CameraDevice;
import app.device.CaDeviceLookup;

import app.util.AppUtils;

import shadow.IotShadowManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DvrDeviceUtils {

    /**
     * Returns without changes when the shadow, its channel map or the slot's channel is missing.
     */
    public static void applyChannelState(DevicePresenter presenter, CameraDevice recorder, CaDeviceLookup lookup) {
        AwsIotShadow.Device shadowDevice = ((IotShadowManager) presenter.getHost()).getShadow().findDevice(recorder);
        if (shadowDevice == null) {
            return;
        }
        if (shadowDevice.getChannels() == null) {
            return;
        }
        AwsIotShadow.Channel channel = shadowDevice.getChannels().get(lookup.slotIndex);
        if (channel == null) {
            return;
        }
        boolean linkSerials = lookup.matchesCaDevice(presenter.getDevice());
        // On a match, the lookup becomes active and the install status is taken from the
        // presenter's device.
        if (linkSerials) {
            lookup.active = true;
            recorder.updateInstallStatus(presenter.getDevice());
        } else if (linkSerials) {
            recorder.installStatus = AppUtils.getLocalizedString(PelvilorApplication.appContext, R.string.na_uninstall);
            recorder.statusColor = -16777216;
        }
    }

    public static void applyDeviceJson(DevicePresenter presenter, CameraDevice recorder, JSONArray linkSerials, String content) {
        // A null recorder returns before any parsing happens.
        if (recorder == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            // Only result[0] is used. A missing or empty array throws before any field is set.
            JSONObject json0 = json.getJSONArray("result").getJSONObject(0);
            recorder.resolved = true;
            recorder.pendingUpdate = true;
            // optString gives "" and optBoolean gives false for missing keys, so absent fields
            // never throw.
            recorder.manufacturer = json0.optString("manufacturer");
            recorder.iconUrl = json0.optString("image_url_thumb");
            recorder.selected = json0.optBoolean("supported");
            recorder.supportedCa = json0.optBoolean("supported_ca");
            recorder.displayCa = json0.optBoolean("display_ca");
            recorder.model2 = json0.optString("model");
            recorder.longSerial = json0.optString("long_serial");
            recorder.ipAddress = json0.optString("long_serial");
            recorder.shortSerial = json0.optString("short_serial");
            recorder.location = json0.optString("firmware_brand");
            recorder.deviceName = json0.optString("friendly_model_name");
            // Compared against the presenter's current device.
            recorder.duplicate = recorder.isDuplicateOf(((DevicePresenterBase) presenter).getDevice());
            recorder.normalizeIcon();
            recorder.setPendingInstall(true);

            // Entries are read as ints and keyed as text, so 3 becomes "3". A non-int entry throws
            // and stops the loop, leaving earlier lookups in place.
            for (int i = 0; i < linkSerials.length(); i++) {
                String stringRep = Integer.toString(linkSerials.getInt(i));
                CaDeviceLookup lookup = recorder.getChannels().get(stringRep);
                if (lookup == null) {
                    lookup = new CaDeviceLookup(recorder);
                    recorder.getChannels().put(stringRep, lookup);
                }
                lookup.slotIndex = stringRep;
                DvrDeviceUtils.applyChannelState(presenter, recorder, lookup);
            }

            ((DevicePresenterBase) presenter).delegate.addDevice(recorder);
        } catch (JSONException e) {
            // A parse failure is only printed, and the recorder is not added to the delegate.
            e.printStackTrace();
        }
    }

}
