/*
 * Reads the HTTP and RTSP ports from the admin-access list into the device. It then makes a new
 * device user with a random username and a 16-character password, and stores both on the device
 * for later steps. It POSTs the user XML and hands the reply to CreateUserCallback. A failed port
 * parse is ignored and setup goes on; a non-OK reply goes to reportError.
 */
package hikvision.setup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.http.HttpHeaders;
import app.ui.DrmFactory;

public class UserAccountCallback implements ResponseHandler {

    public final RecorderSetup context;

    public UserAccountCallback(RecorderSetup context) {
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        if (context.isOkResponse(response)) {
            DigestHttpClient.HttpResponse resp = DigestHttpClient.parseResponse(response);
            String data = resp.body;

            try {
                JSONObject deviceInfo = XML.toJSONObject(data).getJSONObject("AdminAccessProtocolList");
                // A single AdminAccessProtocol entry arrives as an object, not an array.
                JSONArray httpInfo = deviceInfo.optJSONArray("AdminAccessProtocol");
                if (httpInfo == null) {
                    // If AdminAccessProtocol is missing altogether, getJSONObject throws. The
                    // ports then keep their old values and setup still goes on.
                    httpInfo = new JSONArray().put(deviceInfo.getJSONObject("AdminAccessProtocol"));
                }
                for (int i = 0; i < httpInfo.length(); i++) {
                    JSONObject item = (JSONObject) httpInfo.get(i);
                    // Entries without a protocol or port are skipped. optInt gives 0 for a port
                    // that is not a number.
                    if (!item.has("protocol") || !item.has("portNo")) { continue; }
                    if (item.getString("protocol").equals("HTTP")) { context.device.httpPort = item.optInt("portNo"); }
                    if (item.getString("protocol").equals("RTSP")) { context.device.rtspPort = item.optInt("portNo"); }
                }
            }
            catch (JSONException e) {
                e.toString();
            }

            DrmFactory.applyStyle(PelvilorApplication.appContext, R.string.configuring_user_account, context, 0.6f);
            // nextInt(900001) gives 0..900000, so the suffix is 100000..1000000, for example
            // "pelvilor123456".
            context.device.defaultDomain = "pelvilor" + String.valueOf(new Random().nextInt(900001) + 100000);

            // random 16 character password for the new user
            StringBuilder shadowKey = new StringBuilder();
            Random random = new SecureRandom();
            // nextFloat is in [0, 1), so times 62 and truncated it gives an index from 0 to 61
            // into the 62-character alphabet. For example, 0.5 gives 31, which is 'F'.
            while (shadowKey.length() < 16) {
                shadowKey.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                        .charAt((int) (random.nextFloat() * 62)));
            }
            context.device.shadowKey = shadowKey.toString();

            // The username is "pelvilor" plus digits and the password is letters and digits only.
            // Neither contains XML special characters, so inserting them with format keeps the XML
            // well formed.
            String paramsPayload = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><User><id>1</id><userName>%s</userName><password>%s</password><bondIpList><bondIp><id>0</id><ipAddress>0.0.0.0</ipAddress><ipv6Address>::</ipv6Address></bondIp></bondIpList><macAddress/><userLevel>Operator</userLevel><attribute><inherent>false</inherent></attribute></User>",
                    context.device.defaultDomain, context.device.shadowKey);

            HashMap<String, String> createUserHeaders = new HashMap<String, String>();
            HttpHeaders.putBodyHeaders(paramsPayload, createUserHeaders, "Content-Length", "Content-Type", "application/xml");
            // The device's reply goes to CreateUserCallback, which passes the new user's id on to
            // RecorderSetup.createUser.
            context.client.sendWithBody("POST", "/ISAPI/Security/users", createUserHeaders, paramsPayload, new CreateUserCallback(context));
        }

        else { context.reportError(response); }
    }

}
