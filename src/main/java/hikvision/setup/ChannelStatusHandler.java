package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.ui.DrmFactory;
import app.util.AppUtils;
import crashlytics.CrashlyticsHandler;

/**
 * Processes the status list of the input proxy channels and collects the ids of the channels
 * that are connected or being connected. Then requests the device information, or reports that
 * no cameras are connected.
 */
public class ChannelStatusHandler implements ResponseHandler {
    public final RecorderSetup channelController;

    public ChannelStatusHandler(RecorderSetup controller) {
        channelController = controller;
    }

    @Override
    public void onResponse(String response) {
        if (channelController.isOkResponse(response)) {
            final DigestHttpClient.HttpResponse res = DigestHttpClient.parseResponse(response);
            JSONObject xmlOutput;

            try {
                xmlOutput = XML.toJSONObject(res.body);
                JSONObject inputXmlChannel = xmlOutput.getJSONObject("InputProxyChannelStatusList");

                // convert to json array if we received a single object
                JSONArray channelList = inputXmlChannel.optJSONArray("InputProxyChannelStatus");
                // A single InputProxyChannelStatus comes back as an object rather than an array,
                // so it is wrapped to use the same loop.
                if (channelList == null) {
                    channelList = new JSONArray();
                    channelList.put(inputXmlChannel.optJSONObject("InputProxyChannelStatus"));
                }

                for (int i = 0; i < channelList.length(); i++) {
                    JSONObject channel = channelList.optJSONObject(i);

                    // skip entries without what we need
                    if (channel == null || !channel.has("id") || !channel.has("chanDetectResult")) {
                        continue;
                    }

                    String detectResult = channel.getString("chanDetectResult");

                    // channel is connected, connecting or being detected
                    if (detectResult.equals("connect") ||
                            detectResult.equals("connecting") ||
                            detectResult.equals("poePortDetecting")) {
                        // Shares the cap set by ChannelCountHandler, so the combined id count
                        // never exceeds state. If the count response never set state, its earlier
                        // value applies.
                        if (channelController.channelIds.size() < channelController.state) {
                            channelController.channelIds.add(channel.getString("id"));
                        }
                    }
                }
            } catch (JSONException e) {
                // keep the channels found so far
            }
        }

        // Also reached on a non-OK response or a parse failure, so those end here when no ids were
        // collected before. The error stops the chain with no further request.
        if (channelController.channelIds.size() == 0) {
            channelController.finishWithMessage(AppUtils.getLocalizedString(
                    PelvilorApplication.appContext, R.string.please_connect_cameras));
        } else {
            DrmFactory.applyStyle(PelvilorApplication.appContext,
                    R.string.getting_device_information, channelController, 0.30f);
            channelController.client.sendWithBody("GET", "/ISAPI/System/deviceInfo", null,
                    null,
                    new CrashlyticsHandler(channelController, 4));
        }

    }


}
