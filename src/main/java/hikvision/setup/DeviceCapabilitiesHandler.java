/*
 * Reads two optional capabilities from the device capability document and stores them on setup,
 * then requests /ISAPI/Security/adminAccesses with an AdminAccessHandler. The two reads sit in
 * separate try blocks, so a missing OpenPlatformCap does not stop the audio check, and neither
 * stops the chain.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class DeviceCapabilitiesHandler implements ResponseHandler {

    public final HikCameraSetup setup;

    public DeviceCapabilitiesHandler(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {
        boolean isSupportOpenPlatform;
        if (HikCameraSetup.isSuccessResponse(setup, response)) {

            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            try {
                JSONObject jsonSystem = XML.toJSONObject(httpResponse.body);
                jsonSystem = jsonSystem.getJSONObject("DeviceCap");
                JSONObject openPlatformCap = jsonSystem.getJSONObject("OpenPlatformCap");
                isSupportOpenPlatform = openPlatformCap.getBoolean("isSupportOpenPlatform");
                // setup.busy takes the isSupportOpenPlatform flag, and DeviceInfoHandler later
                // reads it both in its version check and to choose between the app-list and rescue
                // paths. When the capability is absent, busy keeps whatever value it already had.
                setup.busy = isSupportOpenPlatform;
            } catch (JSONException e) {
                // capability not reported
            }

            try {
                JSONObject jsonSystem = XML.toJSONObject(httpResponse.body);
                jsonSystem = jsonSystem.getJSONObject("DeviceCap");
                jsonSystem = jsonSystem.getJSONObject("SysCap");
                jsonSystem = jsonSystem.getJSONObject("AudioCap");

                final String audioInputNums = jsonSystem.getString("audioInputNums");
                // An audioInputNums of "2" enables audio and "0" disables it.
                setup.device.audioEnabled = Integer.parseInt(audioInputNums) > 0 ? true : false;

            } catch (JSONException e) {
                // capability not reported
            }

            setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink,
                    R.string.checking_capabilities), 27);
            setup.httpClient.sendWithBody("GET", "/ISAPI/Security/adminAccesses",
                    null, null, new AdminAccessHandler(setup));

        } else {
            setup.handleError(response, false);
        }
    }

}
