/*
 * Sends the app's HTTP requests over HttpURLConnection: plain requests, file downloads and
 * multipart uploads. executeRequest is the core path. It builds the query (appendClientUidd, then
 * buildQueryString), opens the connection through openConnection, sends any body, reads status,
 * body and headers, and, when CacheOffsets.gatherApiMetrics is set, passes timing to
 * recordLatency. openConnection records each connection in the shared connections map, and every
 * method removes it again through closeConnection in a finally block. Request defers
 * executeRequest into an Observable, and executeForPair and the deprecated helpers adapt JSON
 * bodies and headers onto it; all but uploadPreview catch failures and report them as status 400.
 */
package app.account;

import app.stream.AuthTaskRunner;
import app.stream.LoginSession;
import app.stream.MetadataUploader;
import app.util.AppUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.io.IoUtils;
import app.config.CacheOffsets;
import io.reactivex.Observable;

public class ApiClient {

    /**
     * Result of one call. executeRequest fills the headers; the multipart methods leave the map
     * empty and may put an exception message in body.
     */
    public static class Response {
        public final Map<String, List<String>> headers = new HashMap<>();
        public int statusCode;
        public String body;
    }

    /**
     * Connections still open, keyed by their own hashCode(). openConnection adds each one and
     * closeConnection removes it under the same key, so an entry lasts only while a call is using
     * that connection.
     */
    public static HashMap<Integer, HttpURLConnection> connections = new HashMap<>();

    // Paths whose requests get latency logging.
    public static List<String> latencyLogApiPaths = Arrays.asList(PelvilorApplication.appContext.getResources().getStringArray(R.array.latency_log_api_paths));

    // The clientUidd is inserted when making API calls to these paths.
    public static List<String> clientUiddApiPaths = Arrays.asList(PelvilorApplication.appContext.getResources().getStringArray(R.array.client_uidd_api_paths));

    /**
     * Holds the arguments of one executeRequest call so it can be passed around and run later
     * through toFuture.
     */
    public static class Request {
        /** The HTTP method. */
        public final String method;
        /** The URL. */
        public final String url;
        /** The query parameters. */
        public final List<NameValuePair> query;
        /** The request body. */
        public final String requestBody;
        /** The request headers. */
        public final Map<String, String> requestHeaders;
        /** The unique id of the connection. */
        public final int connectionId;

        /**
         * connectionId is the sum of the hash codes of the non-null parts, so two Requests with
         * equal arguments get equal ids. Different requests can also collide on the same sum.
         */
        public Request(String method, String url, List<NameValuePair> query, String requestBody,
                Map<String, String> requestHeaders) {
            this.method = method;
            this.url = url;
            this.query = query;
            this.requestBody = requestBody;
            this.requestHeaders = requestHeaders;

            // Use the hash code of the data as connection ID
            int hash = 0;
            // method is not null-checked, so a null method throws NullPointerException while the
            // Request is being built.
            hash += method.hashCode();
            if (url != null) {
                hash += url.hashCode();
            }
            if (query != null) {
                hash += query.hashCode();
            }
            if (requestBody != null) {
                hash += requestBody.hashCode();
            }
            if (requestHeaders != null) {
                hash += requestHeaders.hashCode();
            }
            // The int sum wraps on overflow, so the id can be negative.
            this.connectionId = hash;
        }

        /**
         * fromCallable sends nothing until subscription, and each new subscription sends the
         * request again. executeRequest catches its own failures, so the stream emits a Response
         * (status 400) rather than an error.
         */
        public Observable<Response> toFuture() {
            // create a new async task for this API request
            return Observable.fromCallable(() -> executeRequest(url, query, method, requestBody, requestHeaders));
        }

        @Override
        public String toString() {
            return "Request{" +
                    "method='" + method + '\'' +
                    ", url='" + url + '\'' +
                    ", query=" + query +
                    ", body='" + requestBody + '\'' +
                    ", headers=" + requestHeaders +
                    ", connectionId=" + connectionId +
                    '}';
        }
    }

    /**
     * Null is ignored. Removal uses the same hashCode() key that openConnection stored, which
     * takes the connection out of the shared map after it is disconnected.
     */
    public static void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();

            connections.remove(connection.hashCode());
        }
    }

    /**
     * GETs requestUrl with the current auth token in two headers and copies the body to filepath
     * in 1 KB chunks. Every exception is caught, so the File is returned whether or not the copy
     * finished; it is null only when the File itself could not be created (for example, a null
     * filepath). Callers must check the file's contents.
     */
    public static File downloadFile(String requestUrl, String filepath) {
        File outputFile = null;
        FileOutputStream fos = null;
        InputStream is = null;
        long size = 0;
        HttpURLConnection connection = null;
        try {
            outputFile = new File(filepath);
            connection = openConnection(new URL(requestUrl));
            // Both limits are 30 s. The read timeout applies to each read, not to the whole
            // download.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.addRequestProperty("x-token", AccountManager.instance.authToken);
            connection.addRequestProperty("Authorization", "ExampleToken " + AccountManager.instance.authToken);
            connection.connect();

            // The file is opened only after connect() succeeds, so a failed connection leaves any
            // existing file untouched. Once opened, it is truncated.
            fos = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int read;

            // start reading file
            is = connection.getInputStream();
            while ((read = is.read(buffer)) != -1) {
                // write to file
                fos.write(buffer, 0, read);
                // Whole kilobytes written so far; for example, 2500 bytes gives 2.
                size = outputFile.length() / 1024;
            }
        } catch (MalformedURLException e) {
            e.toString();
        } catch (IOException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        }
        finally {
            // Closes the streams first, then disconnects and unregisters the connection. This runs
            // on success and on every caught failure.
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(is);
            closeConnection(connection);
        }

        return outputFile;
    }

    /**
     * Never throws. Any failure before a status is read gives statusCode 400 and an empty body.
     * The built query goes after any query that urlString carries.
     */
    public static Response executeRequest(String urlString, List<NameValuePair> params, String method, String postdata, Map<String, String> requestProperties) {

        Response response = new Response();

        String result = "";
        String responseCode = "400";
        boolean sendOutput = false;
        // Only these three methods open an output stream. For GET, DELETE and the rest, postdata
        // is ignored.
        if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            sendOutput = true;
        }
        OutputStream os = null;
        HttpURLConnection connection = null;

        try {
            // appendClientUidd may add clientUidd to params, and it adds it to the caller's own
            // list when one is passed. buildQueryString returns "" for a null list, or a string
            // such as "?a=1&b=2".
            String query = buildQueryString(appendClientUidd(urlString, params));
            if (urlString.contains("?")) {
                query = query.replaceFirst("^\\?", "&");
            }
            URL url = new URL(urlString + query);
            connection = openConnection(url);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // setDoOutput and setRequestMethod must be set before connect(); after connecting,
            // HttpURLConnection rejects these changes.
            connection.setDoOutput(sendOutput); // True if app wants to send data to the server
            connection.setRequestMethod(method);
            if (requestProperties != null) {
                // addRequestProperty appends rather than replaces, so a header set earlier under
                // the same key gets an extra value.
                for (String key : requestProperties.keySet()) {
                    String value = requestProperties.get(key);
                    connection.addRequestProperty(key, value);
                }
            }

            // The clock starts before connect(), so the latency covers connecting, writing the
            // body, and reading both the status and the body.
            long requestStartTime = System.currentTimeMillis();
            connection.connect();

            // The body is written only when the method allows output and postdata is non-empty,
            // encoded as UTF-8. An empty string therefore sends no body at all.
            if (sendOutput && (postdata != null) && !postdata.isEmpty()) {
                byte[] outputBytes = postdata.getBytes("UTF-8");
                os = connection.getOutputStream();
                os.write(outputBytes);
            }

            // getResponseCode() finishes sending the request. From here on, a later failure still
            // keeps this real status code.
            responseCode = Integer.toString(connection.getResponseCode());
            result = AppUtils.readResponseBody(connection);
            response.headers.putAll(connection.getHeaderFields());

            long latency = System.currentTimeMillis() - requestStartTime;

            // Metrics are recorded only after a complete exchange. Parsing the code back to an int
            // cannot fail, because it was formatted from an int just above.
            if (CacheOffsets.gatherApiMetrics) {
                recordLatency(connection, Integer.parseInt(responseCode), latency);
            }
        }
        catch(UnsupportedEncodingException e) {
            // Each catch discards the exception. responseCode and result keep whatever values they
            // had when the failure happened.
            e.toString();
        }
        catch (ProtocolException e) {
            e.toString();
        }
        catch (MalformedURLException e) {
            e.toString();
        }
        catch (IOException e) {
            e.toString();
        }
        catch (JSONException e) {
            e.toString();
        }
        catch (Exception e) {
            e.toString();
        }
        finally {
            IoUtils.closeQuietly(os);
            closeConnection(connection);
        }

        // If the failure came after getResponseCode, the server's code is kept with an empty body.
        // For example, a read error on a 200 reply gives status 200 and body "".
        response.statusCode = Integer.parseInt(responseCode);
        response.body = result;

        return response;
    }

    /**
     * Returns {status as a decimal string, body}. A JSON body gets a Content-Type header if one is
     * missing and is sent via toString(); a null body becomes "", which executeRequest does not
     * write.
     */
    public static String[] executeForPair(String urlString, List<NameValuePair> params, String method, JSONObject postData, Map<String, String> requestProperties) {
        if (postData != null) {
            // This may create a new map or add the header to the map the caller passed in.
            requestProperties = withJsonContentType(postData, requestProperties);
        }

        String postdata = null;
        if (postData != null) {
            postdata = postData.toString();
        }
        else {
            postdata = new String();
        }

        Response response = executeRequest(urlString, params, method, postdata, requestProperties);
        return new String[]{ Integer.toString(response.statusCode), response.body };
    }

    /**
     * Helper to add "Content-Type: application/json" header if not present
     */
    public static Map<String, String> withJsonContentType(JSONObject postData, Map<String, String> headers) {
        // The key check is case-sensitive. A caller's "content-type" entry would not block the
        // added "Content-Type". When postData is null, headers is returned as is, which may be
        // null.
        if (postData != null) {
            if (headers == null) {
                headers = new HashMap<>();
            }

            if (!headers.containsKey("Content-Type")) {
                headers.put("Content-Type", "application/json");
            }
        }

        return headers;
    }

    @Deprecated
    public static String requestBody(String endpoint, List<NameValuePair> params, String method, String data) {
        // The status is dropped, so a failed call is seen only as an empty body.
        Response response = executeRequest(endpoint, params, method, data, null);
        return response.body;
    }

    @Deprecated
    public static String requestJson(String endpoint, List<NameValuePair> params, String method, JSONObject data) {
        // The header is already added here, so executeForPair finds it present and does not add it
        // again.
        String[] response = executeForPair(endpoint, params, method, data, withJsonContentType(data, new HashMap<>()));
        return response[1];
    }

    @Deprecated
    public static String requestJsonWithHeaders(String endpoint, List<NameValuePair> params, String method, JSONObject data, Map<String, String> requestProperties) {
        // A non-null requestProperties map passed by the caller is changed in place.
        String[] response = executeForPair(endpoint, params, method, data, withJsonContentType(data, requestProperties));
        return response[1];
    }

    @Deprecated
    public static int requestStatusCode(String endpoint, List<NameValuePair> params, String method, JSONObject data) {
        // Returns 400 when the call fails before a status is read. For non-null data,
        // executeForPair still adds the JSON Content-Type to the fresh map.
        String[] response = executeForPair(endpoint, params, method, data, new HashMap<>());
        return Integer.parseInt(response[0]);
    }

    /**
     * Names and values are form-encoded with URLEncoder in UTF-8, so a space becomes "+". A null
     * pair, name or value still adds its separator but no text: [a=1, null, b=2] gives
     * "?a=1&&b=2". An empty list gives "".
     */
    public static String buildQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
        if (params == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first) {
                stringBuilder.append("?");
                first = false;
            }
            else {
                stringBuilder.append("&");
            }

            if (pair != null && pair.getName() != null && pair.getValue() != null) {
                stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8") + "=" + URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Automatically add clientUidd to requests to specific endpoints.
     */
    public static List<NameValuePair> appendClientUidd(String urlString, List<NameValuePair> params) {
        if (urlString != null) {
            Uri uri = Uri.parse(urlString);
            if (clientUiddApiPaths.contains(uri.getPath())) {
                if (params == null) {
                    params = new ArrayList<>();
                }
                params.add(new BasicNameValuePair("clientUidd", AppUtils.getPhoneUid()));
            }
        }
        return params;
    }

    /**
     * Only http and https are accepted; any other scheme throws a plain Exception. The connection
     * is returned unconnected, so callers can still set the method, timeouts and headers.
     */
    public static HttpURLConnection openConnection(URL url) throws Exception {
        String protocol = url.getProtocol();
        if ("http".equals(protocol)) {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            connections.put(c.hashCode(), c);
            return c;
        }
        if ("https".equals(protocol)) {
            // Same handling as http. The cast only confirms the URL produced an HTTPS connection.
            HttpsURLConnection cs = (HttpsURLConnection) url.openConnection();
            connections.put(cs.hashCode(), cs);
            return cs;
        }
        throw new Exception("Unsupported protocol");
    }

    /**
     * Only the first path segment is checked. For "/v1/items?a=b", "/v1" must be in
     * latencyLogApiPaths. A URL with no path segments records nothing.
     */
    public static void recordLatency(URLConnection connection, int statusCode, long latency) {
        Uri uri = Uri.parse(connection.getURL().toString());
        List<String> parts = uri.getPathSegments();
        if (parts.size() > 0) {
            // Filter for specific endpoint paths
            String segment = "/" + parts.get(0);
            if (!latencyLogApiPaths.contains(segment)) {
                return;
            }
            try {
                JSONObject latencyJson = new JSONObject();
                if (connection.getURL() != null) {
                    latencyJson.put("host", connection.getURL().getHost());
                    latencyJson.put("path", connection.getURL().getPath());
                    // Query items holding tokens or passwords are removed before the event is
                    // queued.
                    latencyJson.put("queryString", stripSensitiveParams(connection.getURL().getQuery()));
                }
                latencyJson.put("xResponseTime", connection.getHeaderField("X-Response-Time"));
                latencyJson.put("responseCode", statusCode);
                ConnectivityManager cm = (ConnectivityManager) PelvilorApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                String connectionType;
                if (activeNetwork != null) {
                    // We black box to cellular vs wifi
                    connectionType = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? "cellular" : "wifi";
                } else {
                    connectionType = "none";
                }
                latencyJson.put("connectionType", connectionType);
                latencyJson.put("latencyMs", latency);
                // Store the http log in the latency category
                MetadataUploader metadataUploader = MetadataUploader.instance;
                // The inner catch lets the event be queued even if attaching the value fails.
                JSONObject dataObj = metadataUploader.eventBuilder.newEvent("latency");
                try {
                    dataObj.put("value", latencyJson);
                }
                catch (JSONException e) {
                    e.getMessage();
                }
                metadataUploader.queueEvent(dataObj, true);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Splits on "&" and keeps the items that contain neither "token=" nor "password=" anywhere.
     * For example, "a=1&token=x&mytoken=5&b=2" gives "a=1&b=2". A null query gives "".
     */
    public static String stripSensitiveParams(String query) {
        if (query == null) {
            return "";
        }
        String items[] = query.split("&");
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            // Remove query items from url string that may contain sensitive information
            if (!item.contains("token=") && !item.contains("password=")) {
                builder.append("&");
                builder.append(item);
            }
        }
        // Each kept item was prefixed with "&", so the first one is dropped. An input where every
        // item was removed gives "".
        if (builder.length() > 0)
            builder.deleteCharAt(0);  // remove the first "&"
        return builder.toString();
    }

    /**
     * Picks the endpoint from the second dot-separated part of the file name: "stl" posts to
     * /still and "tmb" posts to /thumb, with the device uid added as a query. The body is the raw
     * file bytes, the data JSON, a CRLF and the closing boundary. Unlike the other methods,
     * exceptions are rethrown, and true means the reply JSON has a "result" key.
     */
    public static boolean uploadPreview(File inputFile, JSONObject data) throws Exception {
        JSONObject output = new JSONObject();
        boolean success = false;

        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;

        try {
            String lineEnd = "\r\n";

            String twoHyphens = "--";
            String boundary = "*****";

            // The split is on a literal dot. "a.stl" gives files[1] = "stl", "a.b.stl" gives "b",
            // and a name with no dot throws ArrayIndexOutOfBoundsException.
            String[] files = inputFile.getName().split("\\.");
            String endpoint = "";

            if (files[1].equals("stl")) {
                endpoint = LoginSession.instance.loggerServer + "/still";
            } else if (files[1].equals("tmb")) {
                endpoint = LoginSession.instance.loggerServer + "/thumb";
            } else {
                endpoint = null;
            }

            endpoint += "?uid=" + AppUtils.getPhoneUid();

            URL url = new URL(endpoint);
            url.toString();
            connection = openConnection(url);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setDoOutput(true);

            // getOutputStream() connects implicitly, so the later connect() call has no further
            // effect.
            outputStream = new DataOutputStream(connection.getOutputStream());

            byte[] previewBytes = MetadataUploader.instance.readFileBytes(inputFile.getPath());
            outputStream.write(previewBytes);
            outputStream.write(data.toString().getBytes("UTF-8"));
            outputStream.write(lineEnd.getBytes());

            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

            outputStream.flush();
            outputStream.close();

            connection.connect();

            // The reply must be a JSON object; otherwise JSONException propagates to the caller.
            output = new JSONObject(AppUtils.readResponseBody(connection));
            success = output.has("result");

        } catch (Exception e) {
            // Rethrown after the finally block has closed the stream and unregistered the
            // connection.
            throw e;
        } finally {

            IoUtils.closeQuietly(outputStream);
            closeConnection(connection);
        }

        return success;
    }

    /**
     * Builds every part header in memory first, so it can set an exact Content-Length before
     * streaming the file. The callback's onStart runs first and onFinished(failed) runs in
     * finally, where failed comes from AppUtils.isHttpSuccess on the status, which stays 400 on
     * errors.
     */
    public static Response postMultipart(
        String urlPrefix,
        String urlPostfix,
        File inputFile,
        String mediaType,
        JSONObject metadata,
        HashMap<String, String> headers,
        HashMap<String, String> params,
        AuthTaskRunner.Callback callback)
    {
        if (callback != null) {
            callback.onStart();
        }

        Response response = new Response();

        int statusCode = 400;
        String responseBody = "";
        // A null postfix becomes "", so only urlPrefix is used.
        String endpoint = (urlPostfix != null) ? urlPostfix : "";
        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;
        FileInputStream ins = null;
        StringBuilder metaString = new StringBuilder();

        try {
            URL url = new URL(urlPrefix + endpoint);
            connection = openConnection(url);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true); // True if app wants to send data to the server
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            String twoHyphens = "--";
            String boundary = "*****";
            String lineEnd = "\r\n";

            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    connection.addRequestProperty(key, value);
                }
            }

            // Parts are written in this order: one per params entry, then a JSON "data" part, then
            // the "file" part. The bytes written later follow the same order, which keeps them
            // equal to the declared length.
            if (params != null) {
                for (String key : params.keySet()) {
                    metaString.append(twoHyphens + boundary + lineEnd);
                    metaString.append("Content-Disposition: form-data; name=\"" + key +"\"" + lineEnd);
                    metaString.append(lineEnd);
                    metaString.append(params.get(key));
                    metaString.append(lineEnd);
                }
            }

            // Stays 0 when there is no file, so the length counts only the text parts.
            long fileLength = 0;
            // metadata
            if (metadata != null) {
                metaString.append(twoHyphens + boundary + lineEnd);
                metaString.append("Content-Disposition: form-data; name=\"data\"" + lineEnd);
                metaString.append("Content-Type: " + "application/json" + lineEnd);
                metaString.append(lineEnd);
                metaString.append(metadata.toString());
                metaString.append(lineEnd);
            }

            // binary
            if (inputFile != null) {
                fileLength = inputFile.length();
                String metadataBlock = inputFile.getName();
                metaString.append(twoHyphens + boundary + lineEnd);
                metaString.append("Content-Disposition: form-data; name=\"file\"; ");
                metaString.append("filename=\"" + metadataBlock + "\"" + lineEnd);
                metaString.append("Content-Type: " + mediaType +  lineEnd);
                metaString.append(lineEnd);
            }

            String meta = metaString.toString();

            // Length is the file bytes, plus the UTF-8 header bytes, plus 2 for the CRLF after the
            // file (only when there is a file), plus 11 for "--*****--\r\n". For example, a
            // 1000-byte file with 150 header bytes gives 1000 + 150 + 2 + 11 = 1163.
            connection.setRequestProperty("Content-Length", Long.toString(
                    (fileLength + meta.getBytes("UTF-8").length +
                    ((inputFile == null) ? 0 : lineEnd.getBytes().length) +
                    (twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8").length)));

            connection.connect();

            outputStream = new DataOutputStream(connection.getOutputStream());
            // Writes the same string that was measured, encoded the same way, so the byte count
            // matches the declared length.
            outputStream.write(meta.getBytes("UTF-8"));

            if (inputFile != null)
            {
                ins = new FileInputStream(inputFile.getPath());
                byte[] buffer = new byte[1024];

                int read = 0;
                while ((read = ins.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.write(lineEnd.getBytes());
            }

            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));

            outputStream.flush();
            outputStream.close();

            // The status is read only after the whole body has been written and the stream closed.
            statusCode = connection.getResponseCode();
            responseBody = AppUtils.readResponseBody(connection);
        }
        catch (MalformedURLException e) {
            e.toString();
            // The exception text is stored in body. At the end it takes precedence over any server
            // response body.
            response.body = e.toString();
        }
        catch (ProtocolException e) {
            e.toString();
            response.body = e.toString();
        }
        catch (IOException e) {
            e.toString();
            response.body = e.toString();
        }
        catch (Exception e) {
            e.toString();
            response.body = e.toString();
        }
        finally {
            IoUtils.closeQuietly(ins);
            IoUtils.closeQuietly(outputStream);
            closeConnection(connection);

            // Runs on success and on failure. Any status outside the success range, including the
            // initial 400, reports failed.
            boolean failed = !AppUtils.isHttpSuccess(statusCode);
            if (callback != null) {
                callback.onFinished(failed);
            }
        }

        response.statusCode = statusCode;
        // A caught exception's message replaces the server body; otherwise the server body is
        // used.
        response.body = (response.body != null) ? response.body : responseBody;
        return response;
    }

    /**
     * The callback's onStart runs before anything else, and onFinished runs in finally on every
     * path. No Content-Length is set, so the parts are written straight to the connection.
     */
    public static Response postMultipartStreaming(
            String urlPrefix,
            String urlPostfix,
            File inputFile,
            String mediaType,
            JSONObject metadata,
            HashMap<String, String> headers,
            HashMap<String, String> params,
            AuthTaskRunner.Callback callback)
    {
        if (callback != null) {
            callback.onStart();
        }

        Response response = new Response();

        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;
        int statusCode = 400;
        String responseBody = "";

        try {
            // Unlike postMultipart, urlPostfix is appended without a null check.
            URL url = new URL(urlPrefix + urlPostfix);
            connection = openConnection(url);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true); // True if app wants to send data to the server
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            String twoHyphens = "--";
            String boundary = "*****";
            String lineEnd = "\r\n";
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    connection.addRequestProperty(key, value);
                }
            }

            connection.connect();
            outputStream = new DataOutputStream(connection.getOutputStream());

            // Parts come in the same order as in postMultipart. Header lines use the platform
            // default charset and values use UTF-8.
            if (params != null) {
                for (String key : params.keySet()) {
                    outputStream.write((twoHyphens + boundary + lineEnd).getBytes());
                    outputStream.write(("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd).getBytes());
                    outputStream.write(lineEnd.getBytes());
                    outputStream.write(params.get(key).getBytes("UTF-8"));
                    outputStream.write(lineEnd.getBytes());
                }
            }

            // metadata
            if (metadata != null) {
                outputStream.write((twoHyphens + boundary + lineEnd).getBytes());
                outputStream.write(("Content-Disposition: form-data; name=\"data\"" + lineEnd).getBytes());
                outputStream.write(("Content-Type: " + "application/json" + lineEnd).getBytes());
                outputStream.write(lineEnd.getBytes());
                outputStream.write(metadata.toString().getBytes("UTF-8"));
                outputStream.write(lineEnd.getBytes());
            }

            // binary
            if (inputFile != null) {
                String metadataBlock = inputFile.getName();
                outputStream.write((twoHyphens + boundary + lineEnd).getBytes());
                outputStream.write(("Content-Disposition: form-data; name=\"file\"; ").getBytes());
                outputStream.write(("filename=\"" + metadataBlock + "\"" + lineEnd).getBytes());
                outputStream.write(("Content-Type: " + mediaType +  lineEnd).getBytes());
                outputStream.write(lineEnd.getBytes());
                // Write the file content
                MetadataUploader.copyFileToStream(connection.getOutputStream(), inputFile.getPath());
                outputStream.write(lineEnd.getBytes());
            }

            // The closing boundary ends the body. Closing the stream then lets getResponseCode()
            // complete the request.
            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());
            outputStream.flush();
            outputStream.close();

            statusCode = connection.getResponseCode();
            responseBody = AppUtils.readResponseBody(connection);
        }
        catch (MalformedURLException e) {
            e.toString();
            response.body = e.toString();
        }
        catch (ProtocolException e) {
            e.toString();
            response.body = e.toString();
        }
        catch (IOException e) {
            e.toString();
            response.body = e.toString();
        }
        catch (Exception e) {
            e.toString();
            response.body = e.toString();
        }
        finally {
            IoUtils.closeQuietly(outputStream);
            closeConnection(connection);

            boolean failed = !AppUtils.isHttpSuccess(statusCode);
            if (callback != null) {
                callback.onFinished(failed);
            }
        }

        response.statusCode = statusCode;
        response.body = (response.body != null) ? response.body : responseBody;
        return response;
    }
}
