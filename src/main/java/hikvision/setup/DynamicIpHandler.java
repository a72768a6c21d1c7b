/*
 * Switches one network interface from static to dynamic addressing: it takes the interface XML the
 * camera returned for url, rewrites the addressingType element and PUTs the body back to the same
 * url. One instance runs per interface, and all of them share the two counters so that UPnP is
 * disabled only after the last interface's write is answered.
 */
package hikvision.setup;

import app.http.HttpHeaders;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class DynamicIpHandler implements ResponseHandler {

    public final HikCameraSetup setup;
    /**
     * attempts and expected are shared by all interface handlers: attempts counts interfaces whose
     * write was answered, expected counts interfaces queued.
     */
    public final HikCameraSetup.Counter attempts;
    /**
     * Interface path that is both read and written, such as /ISAPI/System/Network/interfaces/1.
     */
    public final String url;
    public final HikCameraSetup.Counter expected;

    public DynamicIpHandler(HikCameraSetup setup, HikCameraSetup.Counter attempts,
                            String url, HikCameraSetup.Counter expected) {
        this.setup = setup;
        this.attempts = attempts;
        this.url = url;
        this.expected = expected;
    }

    @Override
    public void onResponse(String response) {

        if (HikCameraSetup.isSuccessResponse(setup, response)) {

            String requestString = DigestHttpClient.parseResponse(response).body;
            // Only the exact element text with the value static is replaced. The rest of the body
            // goes back unchanged, so the camera receives its own settings with one field flipped.
            requestString = requestString.replaceAll("<addressingType>static</addressingType>",
                    "<addressingType>dynamic</addressingType>");

            Map<String, String> requestHeaders = new HashMap<>();
            // Headers are derived from the rewritten body, so the declared length matches what is
            // sent.
            HttpHeaders.putBodyHeaders(requestString, requestHeaders, "Content-Length",
                    "Content-Type", "application/xml");

            setup.httpClient.sendWithBody("PUT", url, requestHeaders,
                    requestString, new ResponseHandler() {
                @Override
                public void onResponse(String response) {

                    if (HikCameraSetup.isSuccessResponse(setup, response)) {

                        // Each reply comes on its own thread: only the one that completes the
                        // count moves on.
                        boolean last;
                        synchronized (attempts) {
                            // last is taken inside the lock, before parsing. With two interfaces
                            // queued, the first reply raises attempts to 1 and sees false, and the
                            // second raises it to 2 and sees true, so only the second can call
                            // disableUpnp.
                            last = ++attempts.count == expected.count;
                        }

                        DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
                        try {
                            JSONObject jsonObject = XML.toJSONObject(httpResponse.body);
                            jsonObject = jsonObject.getJSONObject("ResponseStatus");
                            String subStatusCode = jsonObject.optString("subStatusCode");

                            if (subStatusCode != null) {
                                if ("ok".equals(subStatusCode)) {

                                    // every interface request has been answered
                                    if (last) {

                                        HikCameraSetup.disableUpnp(setup);

                                    }

                                } else if ("rebootRequired".equals(subStatusCode)) {

                                    // The reboot flag is recorded on every such reply, not only
                                    // the last, so a reboot request from any interface is kept.
                                    setup.device.rebooting = true;

                                    // every interface request has been answered
                                    if (last) {

                                        HikCameraSetup.disableUpnp(setup);

                                    }

                                }
                            }

                        } catch (JSONException ex) {
                            setup.handleError(ex.toString(), false);
                        }

                    } else {
                        setup.handleError(response, false);
                    }

                }
            });

        } else {
            setup.handleError(response, false);
        }

    }

}
