/*
 * Handles the reply to the user-creation POST from UserAccountCallback. When ResponseStatus has
 * subStatusCode "ok", the id the device gave the new user goes to RecorderSetup.createUser. Any
 * other code, a non-OK reply or unreadable XML goes to reportError.
 */
package hikvision.setup;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class CreateUserCallback implements ResponseHandler {

    public final RecorderSetup context;

    public CreateUserCallback(RecorderSetup context) {
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        if (context.isOkResponse(response)) {
            DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
            String data = resp.body;

            try {
                JSONObject createUserResponse = XML.toJSONObject(data).getJSONObject("ResponseStatus");
                if (createUserResponse.getString("subStatusCode").equals("ok")) {
                    String.format("Created examplecam user: %s", context.device.defaultDomain);
                    // parseInt needs the id to be a decimal integer string, for example "3".
                    RecorderSetup.createUser(context, Integer.parseInt(createUserResponse.getString("id")));
                } else { context.reportError(response); }
            }
            catch (JSONException e) {
                e.toString();
                context.reportError(e.toString());
            }
        }

        else { context.reportError(response); }
    }

}
