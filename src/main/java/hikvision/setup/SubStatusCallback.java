/*
 * Checks a ResponseStatus reply, and only when subStatusCode is "ok" does setup move on to
 * configureRecorder. A non-OK HTTP reply, any other code or unreadable XML goes to reportError.
 */
package hikvision.setup;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SubStatusCallback implements ResponseHandler {

    public final RecorderSetup context;

    public SubStatusCallback(RecorderSetup context) {
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        if (context.isOkResponse(response)) {
            DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
            String data = resp.body;

            try {
                JSONObject uptimeInfo = XML.toJSONObject(data).getJSONObject("ResponseStatus");
                // getString throws when subStatusCode is missing, so that case reaches reportError
                // with the exception text.
                if (uptimeInfo.getString("subStatusCode").equals("ok")) { context.configureRecorder(); }
                else { context.reportError(response); }
            }
            catch (JSONException e) {
                e.toString();
                context.reportError(e.toString());
            }
        }
        else { context.reportError(response); }
    }

}
