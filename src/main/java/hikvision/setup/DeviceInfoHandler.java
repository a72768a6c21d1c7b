/*
 * Decides from the camera's firmware which way setup continues. It reads DeviceInfo and compares
 * the current firmware with a fixed minimum, with the version in setup.device.displayName and with
 * setup.device.firmware2. It then either lists installed apps, installs the rescue app, reports
 * the firmware as too new, shows a firmware warning or reboots the camera. Parse failures and
 * failed responses go to setup.handleError.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.R;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class DeviceInfoHandler implements ResponseHandler {

    public final HikCameraSetup setup;

    public DeviceInfoHandler(HikCameraSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onResponse(String response) {

        if (HikCameraSetup.isSuccessResponse(setup, response)) {

            // isVersionSupported starts true and turns false only in the busy case below. When the
            // response has no firmwareVersion, the other two flags keep these starting values,
            // which leads to the warning branch unless a rescue is required.
            boolean isVersionSupported = true;
            boolean isAtLeastMinimumAllowedVersion = false;
            boolean isVersionAtLeastLowerFirmwareVersionCap = true;

            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            try {
                JSONObject jsonSystem = XML.toJSONObject(httpResponse.body);
                jsonSystem = jsonSystem.getJSONObject("DeviceInfo");

                String newFirmwareVersionSimple = null;

                if (jsonSystem.has("firmwareVersion")) {

                    String currentFirmwareVersion = jsonSystem.getString("firmwareVersion");
                    // The raw firmware string is kept as vendorCode, which the firmware-too-new
                    // message shows.
                    setup.device.vendorCode = currentFirmwareVersion;
                    String newFirmwareVersion = setup.device.firmware2;

                    String currentReleasedDate = jsonSystem.optString("firmwareReleasedDate", null);

                    int newFirmwareVersionReleaseDate = 0;
                    int newFirmwareVersionBuild = 0;
                    String[] builds = newFirmwareVersion.split("_");

                    // The release date and build stay 0 unless the current firmware reports a
                    // release date and firmware2 contains an underscore. For example, firmware2
                    // "V5.6.1_12" gives build 12 and, below, base "V5.6.1".
                    if (currentReleasedDate != null && builds.length > 1) {
                        newFirmwareVersionReleaseDate = Integer.parseInt(AppUtils.intersectChars(
                                currentReleasedDate, "1234567890"));
                        newFirmwareVersionBuild = Integer.parseInt(builds[1]);
                    }

                    String versionBase = newFirmwareVersion;
                    builds = newFirmwareVersion.split("_");
                    if (builds.length > 1) {
                        versionBase = builds[0];
                    }

                    String currentFirmwareVersionSimple = AppUtils.intersectChars(currentFirmwareVersion, "1234567890.");
                    newFirmwareVersionSimple = AppUtils.intersectChars(versionBase, "1234567890.");

                    String minimumFirmwareVersion = "5.4.0";
                    isAtLeastMinimumAllowedVersion = AppUtils.isVersionNewer(currentFirmwareVersionSimple, minimumFirmwareVersion);

                    isVersionAtLeastLowerFirmwareVersionCap = setup.isVersionAtLeast(setup.device.displayName,
                            0, currentFirmwareVersionSimple, 0);

                    // When setup.busy is set and isVersionAtLeast holds for the current version
                    // and date against firmware2's version and build, the device is treated as
                    // unsupported and rebooted instead of set up. A missing release date is passed
                    // as 0.
                    if (setup.busy && setup.isVersionAtLeast(currentFirmwareVersionSimple, currentReleasedDate == null ? 0 :
                            newFirmwareVersionReleaseDate, newFirmwareVersionSimple, newFirmwareVersionBuild)) {
                        isVersionSupported = false;
                    }

                }

                if (isVersionSupported) {

                    // A required rescue bypasses the minimum-version check, but the displayName
                    // version check still applies.
                    if (isAtLeastMinimumAllowedVersion || (setup.device.rescueRequired)) {

                        if (isVersionAtLeastLowerFirmwareVersionCap) {
                            // With skipRescue set or busy clear, setup proceeds by fetching the
                            // installed app list; otherwise the rescue app is installed first.
                            if (setup.skipRescue || !setup.busy) {
                                setup.updateStatus(AppUtils.getLocalizedString(setup.eventSink,
                                        R.string.stopping_existing_app), 31);
                                setup.httpClient.sendWithBody("GET", "/ISAPI/OpenPlatform/App", null,
                                        null, new AppListCallback(setup));
                            } else {
                                HikCameraSetup.installRescueApp(setup);
                            }
                        } else {
                            String firmwareTooNew = AppUtils.getLocalizedString(setup.eventSink,
                                    R.string.firmware_version_too_new);
                            String errorMessage = String.format(firmwareTooNew,
                                    setup.device.name,
                                    setup.device.vendorCode,
                                    AppUtils.getAppLabel());

                            setup.handleError(errorMessage, true);
                        }

                    } else {

                        HikCameraSetup.showFirmwareWarning(setup, newFirmwareVersionSimple);
                    }

                    return;

                }

                HikCameraSetup.rebootCamera(setup);

            } catch (JSONException e2) {
                setup.handleError(e2.toString(), false);
            }

        } else {
            setup.handleError(response, false);
        }

    }

}
