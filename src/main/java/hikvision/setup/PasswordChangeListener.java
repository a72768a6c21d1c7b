package hikvision.setup;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import app.http.HttpHeaders;
import app.account.AccountManager;
import app.account.KeyStoreCipher;

/**
 * Once an address is connected, changes the admin password (user id 1) on the camera. The new
 * password is kept only after the camera confirms the change.
 */
public class PasswordChangeListener implements HikCameraSetup.AddressCallback {
    public final HikCameraSetup setup;
    public final String password;

    public PasswordChangeListener(HikCameraSetup setup, String password) {
        this.setup = setup;
        this.password = password;
    }

    @Override
    public void onAddressConnected() {
        setup.logMessage("Using address: [" + setup.device.inetAddress + "]");
        // Missing account or device data aborts through setup.callback.onError directly, not
        // handleError.
        if (setup.device.uid == null ||
                setup.device.sessionId == null ||
                setup.device.streamName == null ||
                setup.device.name == null ||
                setup.device.password == null ||
                setup.device.group == null) {
            setup.callback.onEvent("password_change_unsuccessful", null);
            return;
        }
        // the password is escaped so that special characters keep the XML well-formed
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><User version=\"2.0\"><id>" +
                "1" +
                "</id><userName>admin</userName><password>" +
                TextUtils.htmlEncode(String.valueOf(this.password)) +
                "</password><userLevel>Administrator</userLevel></User>";
        // The helper fills the Content-Length and Content-Type headers from the body.
        Map<String, String> headers = new HashMap<>();
        HttpHeaders.putBodyHeaders(body, headers,
                "Content-Length", "Content-Type", "application/xml");
        setup.httpClient.sendWithBody("PUT", "/ISAPI/Security/users/1", headers, body, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (HikCameraSetup.isSuccessResponse(setup, response)) {
                    DigestHttpClient.HttpResponse httpResponse = DigestHttpClient.parseResponse(response);
                    try {
                        JSONObject jsonRoot = XML.toJSONObject(httpResponse.body);
                        // Success needs both an HTTP success and subStatusCode "ok". A missing
                        // ResponseStatus throws JSONException and lands on the same error.
                        String substatus = jsonRoot.getJSONObject("ResponseStatus").optString("subStatusCode");
                        if ("ok".equals(substatus)) {
                            // The device password is replaced only after confirmation, and the
                            // pending setup password is cleared.
                            setup.device.password = password;
                            setup.password = "";
                            String COL_PASSWORD = "THIRD_PARTY_DEVICE_PASSWORD";
                            // Stored per account before sendRescueConfig runs.
                            KeyStoreCipher.putEncryptedString(setup.eventSink, setup.device.password, COL_PASSWORD, AccountManager.instance.prefsEditor);
                            HikCameraSetup.sendRescueConfig(setup);
                        } else {
                            setup.handleError("password_change_unsuccessful", false);
                        }
                    } catch (JSONException ex) {
                        setup.handleError("password_change_unsuccessful", false);
                    }
                } else {
                    setup.handleError("password_change_unsuccessful", false);
                }
            }
        });
    }
}
