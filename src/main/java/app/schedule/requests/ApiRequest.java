package app.schedule.requests;

import app.account.ApiClient;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import api.ResponseCallback;

/**
 * A request on one camera's schedule at "&lt;baseUrl&gt;/schedules/&lt;deviceId&gt;". The answer goes
 * to callback: the parsed JSON object on a success status, otherwise the response body.
 */
public class ApiRequest {
    public final String baseUrl;
    public final String deviceId;
    public final String authToken;
    public final ResponseCallback callback;

    public ApiRequest(String baseUrl, String deviceId, String authToken, ResponseCallback callback) {
        this.baseUrl = baseUrl;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.callback = callback;
    }

    /** Sends the request on the calling thread. path is appended to the schedule URL. */
    public void send(String method, String path, List<NameValuePair> query, JSONObject body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "PelvilorToken " + authToken);
        if (body != null) {
            headers.put("Content-Type", "application/json");
        }
        String url = baseUrl + "/schedules/" + deviceId + path;
        ApiClient.Response response = ApiClient.executeRequest(url, query, method, body == null ? null : body.toString(), headers);
        if (!AppUtils.isHttpSuccess(response.statusCode)) {
            callback.onFailure(response.body);
            return;
        }
        try {
            callback.onSuccess(new JSONObject(response.body));
        } catch (JSONException e) {
            callback.onFailure(response.body);
        }
    }

    /** Sends a body that could not be built as a failure. */
    public void fail(JSONException e) {
        callback.onFailure(e.toString());
    }
}
