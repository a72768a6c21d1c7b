/*
 * Thin wrappers over ApiClient that send a request and parse the response body as a JSON object.
 * GET and PUT go through executeRequest, which returns only the body, while POST calls
 * ApiClient.requestJsonWithHeaders directly. Every method throws JSONException when the body is
 * not a JSON object.
 */
package app.account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    /**
     * Make a GET request expecting a JSON object in response
     */
    public JSONObject getJson(String url, List<NameValuePair> params) throws JSONException {
        // GET sends an empty body and no extra headers.
        String response = executeRequest(url, params, "GET", new String(), null);
        return new JSONObject(response);
    }

    public JSONObject getJsonWithHeaders(String url, List<NameValuePair> params, Map<String, String> headers) throws JSONException {
        String response = executeRequest(url, params, "GET", new String(), headers);
        return new JSONObject(response);
    }

    /**
     * POST request with a JSON body, expecting a JSON object in response
     */
    public JSONObject postJson(String url, List<NameValuePair> params, JSONObject postJson, Map<String, String> headers) throws JSONException {


        // POST passes the JSONObject itself to ApiClient rather than a serialized string.
        String response = ApiClient.requestJsonWithHeaders(url, params, "POST", postJson, headers);
        JSONObject js = new JSONObject(response);
        return js;
    }

    /**
     * Put request with a JSON body, expecting a JSON object in response
     */
    public JSONObject putJson(String url, List<NameValuePair> params, String postBody) throws JSONException {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The Content-Type header is added here so callers of putJson need not supply headers.
        headers.put("Content-Type", "application/json");
        String response = executeRequest(url, params, "PUT", postBody, headers);
        return new JSONObject(response);
    }

    public JSONObject putJsonWithHeaders(String url, List<NameValuePair> params, String postBody, Map<String, String> headers) throws JSONException {
        // Writes into the caller's map, so headers must be non-null and mutable, and the caller
        // sees the added entry afterwards.
        headers.put("Content-Type", "application/json");
        String response = executeRequest(url, params, "PUT", postBody, headers);
        return new JSONObject(response);
    }

    public final String executeRequest(String url, List<NameValuePair> params, String method, String postBody, Map<String, String> extraHeaders) {
        // Only the body is returned, so the response status is not checked at this level.
        return ApiClient.executeRequest(url, params, method, postBody, extraHeaders).body;
    }
}
