/*
 * Turns the XML channel list into JSON, records its entry count in the shared RecorderSetup and
 * refills its channelIds, then moves the setup chain on; ChannelStatusHandler later adds to the
 * same list under the same count cap.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.ui.DrmFactory;

/**
 * Processes the response from the http-request to get the list of video input channels.
 * Collects the ids of the channels that have video and, no matter what, then requests
 * the status of the input proxy channels.
 */
public class ChannelCountHandler implements ResponseHandler {
    public final RecorderSetup channelController;

    public ChannelCountHandler(RecorderSetup controller) {
        channelController = controller;
    }

    @Override
    public void onResponse(String response) {
        if (channelController.isOkResponse(response)) {
            DigestHttpClient.HttpResponse res = DigestHttpClient.parseResponse(response);
            JSONObject xmlOutput;
            try {
                xmlOutput = XML.toJSONObject(res.body);
                JSONObject inputXmlChannel = xmlOutput.getJSONObject("VideoInputChannelList");
                // XML.toJSONObject yields an array for repeated elements and an object for a
                // single one; each opt call returns null for the other shape.
                JSONArray inputChannelArray = inputXmlChannel.optJSONArray("VideoInputChannel");
                JSONObject inputChannelObj = inputXmlChannel.optJSONObject("VideoInputChannel");

                // Cleared only after the list element was found, so a response without
                // VideoInputChannelList leaves the earlier ids in place.
                channelController.channelIds.clear();
                if (inputChannelArray != null) {
                    // Counts every entry, with or without video, and caps channelIds both here and
                    // in ChannelStatusHandler; four entries with one NO VIDEO give state 4 and
                    // three ids, leaving room for one more.
                    channelController.state = inputChannelArray.length();
                    for (int i = 0; i < inputChannelArray.length(); i++) {
                        JSONObject inputObject = inputChannelArray.getJSONObject(i);
                        String videoResDesc = inputObject.getString("resDesc");
                        if (!videoResDesc.equals("NO VIDEO")) {
                            if (channelController.channelIds.size() < channelController.state) {
                                channelController.channelIds.add(inputObject.getString("id"));
                            }
                        }
                    }

                } else if (inputChannelObj != null) {
                    // A single channel arrives as an object rather than an array, so the count is
                    // one.
                    channelController.state = 1;
                    String videoResDesc = inputChannelObj.getString("resDesc");
                    if (!videoResDesc.equals("NO VIDEO")) {
                        if (channelController.channelIds.size() < channelController.state) {
                            channelController.channelIds.add(inputChannelObj.getString("id"));
                        }
                    }

                }
            } catch (JSONException e) {
                // keep the channels found so far
            }
        }

        // Reached even after a failed response or a parse error, so the status request is sent in
        // every case.
        DrmFactory.applyStyle(PelvilorApplication.appContext, R.string.loading_channel_information,
                channelController, 0.45f);
        channelController.client.sendWithBody("GET", "/ISAPI/ContentMgmt/InputProxy/channels/status", null, null, new ChannelStatusHandler(channelController));

    }

}
