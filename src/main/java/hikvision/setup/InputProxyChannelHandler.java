/*
 * Collects a recorder's proxy channels and reports the result to the add-by-IP screen. On an OK
 * response it parses the channel status list, appends each channel object and its numeric id to
 * the caller's shared arrays, and sets found. Then, whatever the response, it reads the ids
 * gathered so far and either uploads the device with those channels or tells the user none were
 * found. The listener is unpacked as a MultiTask holding the fragment and the device.
 */
package hikvision.setup;

import app.account.AnalyticsLogger;
import app.cache.events.CaSetupCallback;
import app.evvinor.ui.AddViaIpFragment;
import app.device.CameraDevice;
import app.device.control.RunnableTask;
import app.playback.callbacks.MultiTask;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public final class InputProxyChannelHandler implements ResponseHandler {
    public final RecorderSetup scanner;
    /**
     * channelObjects, channelIds and found belong to the caller and are filled in place, so their
     * contents outlive this call.
     */
    public final JSONArray channelObjects;
    public final JSONArray channelIds;
    public final AtomicBoolean found;
    public final RecorderSetup.SetupListener callback;

    @Override
    public final void onResponse(String response) {
        RecorderSetup scanner = this.scanner;
        JSONArray channelObjects = this.channelObjects;
        JSONArray channelIds = this.channelIds;
        AtomicBoolean atomicBoolean = found;
        RecorderSetup.SetupListener callback = this.callback;
        if (scanner.isOkResponse(response)) {
            DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
            JSONObject inputProxyChannelStatusesObject;
            JSONArray inputProxyChannelStatuses;
            try {
                inputProxyChannelStatusesObject = XML.toJSONObject(httpResponse.body)
                        .getJSONObject("InputProxyChannelStatusList");
                inputProxyChannelStatuses = new JSONArray();
                // a single channel comes as an object, several as an array
                try {
                    // getJSONObject throws when the list holds an array, which drops through to
                    // the array read. If neither read works, the list stays empty and found is
                    // still set.
                    inputProxyChannelStatuses
                            .put(inputProxyChannelStatusesObject.getJSONObject("InputProxyChannelStatus"));
                } catch (Exception inputProxyChannelStatusJsonObjectExc) {
                    try {
                        inputProxyChannelStatuses =
                                inputProxyChannelStatusesObject.getJSONArray("InputProxyChannelStatus");
                    } catch (Exception inputProxyChannelStatusJsonArrayExc) {
                        // no channels listed
                    }
                }
                int i = 0;
                while (i < inputProxyChannelStatuses.length()) {
                    channelObjects.put(inputProxyChannelStatuses.getJSONObject(i));
                    // optInt gives 0 for a channel without a numeric id.
                    channelIds.put(inputProxyChannelStatuses.getJSONObject(i).optInt("id"));
                    i++;
                }
                // Reached only when every status entry was an object. A non-object entry throws
                // first, leaving found unset while the ids copied before it stay in the arrays.
                atomicBoolean.set(true);
            } catch (JSONException ex) {
                // treated as no channels found
            }
        }
        boolean channelsFound = found.get();
        int size = channelIds.length();
        // The casts need callback to be a MultiTask whose first is an AddViaIpFragment and whose
        // second is a CameraDevice. A null fragment stops here with a NullPointerException before
        // any event is sent.
        MultiTask task = (MultiTask) callback;
        AddViaIpFragment addViaIpFragment = (AddViaIpFragment) task.first;
        CameraDevice device = (CameraDevice) task.second;
        String logTag = AddViaIpFragment.LOG_TAG;
        Objects.requireNonNull(addViaIpFragment);
        // size counts every id in the shared array, including ones added before this call.
        if (size > 0) {
            List<CameraDevice> devices = new ArrayList<>();
            devices.add(device);
            JSONObject props = new JSONObject();
            try {
                props.put("channels", channelIds);
            } catch (JSONException ex2) {
                ex2.toString();
            }
            addViaIpFragment.getCaActivity().sendSetupEvent("add_ip_found_channels", device,
                    props);
            // Only the device itself is uploaded; the channel ids go to the CaSetupCallback
            // instead.
            CameraDevice.uploadDevices(devices, new CaSetupCallback(addViaIpFragment,
                    device, channelIds, 4));
        } else {
            AnalyticsLogger.logPopup("add_ca_add_ip_no_channels_p");
            addViaIpFragment.getCaActivity().sendSetupEvent("add_ip_no_channels_found",
                    device, null);
            addViaIpFragment.showMessage(addViaIpFragment.getString(R.string.no_channels_found), 1);
            addViaIpFragment.getActivity().runOnUiThread(new RunnableTask(addViaIpFragment, 6));
        }
    }

    public InputProxyChannelHandler(RecorderSetup scanner, JSONArray channelObjects,
                                    JSONArray channelIds, AtomicBoolean found,
                                    RecorderSetup.SetupListener callback) {
        this.scanner = scanner;
        this.channelObjects = channelObjects;
        this.channelIds = channelIds;
        this.found = found;
        this.callback = callback;
    }
}
