/*
 * Sends a GET request over HTTPS. The query map is appended to the base URL, any headers added to
 * the public map before execute are set on the connection, and the whole body is read as UTF-8
 * text. The status code and text are returned together as an HttpResponse. The stream and
 * connection are closed whether or not reading succeeds.
 */
package app.network;

import app.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpQueryRequest {
  public final String baseUrl;
  /**
   * Starts empty. Callers fill it before execute, which copies each entry onto the connection.
   */
  public final Map<String, String> headers;
  public final Map<String, String> queryParams;

  public HttpQueryRequest(String url, Map<String, String> queryParams) {
    this.baseUrl = url;
    this.queryParams = queryParams;
    this.headers = new HashMap<>();
  }

  public final String buildUrl(String baseUrl, Map<String, String> queryParams) {
    StringBuilder builder = new StringBuilder();

    Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();

    if (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();

      builder.append(entry.getKey() + '=' + (entry.getValue() != null ? entry.getValue() : ""));

      while(iterator.hasNext()) {
        Map.Entry<String, String> entry2 = iterator.next();

        builder.append('&' + entry2.getKey() + '=' + (entry2.getValue() != null ? entry2.getValue() : ""));
      }
    }

    String queryParamString = builder.toString();

    if (!queryParamString.isEmpty()) {
      if (baseUrl.contains("?")) {
        // A base that already ends in "&" takes the pairs directly, so no "&&" appears.
        if (!baseUrl.endsWith("&")) {
          queryParamString = "&" + queryParamString;
        }

        return baseUrl + queryParamString;
      } else {
        return baseUrl + "?" + queryParamString;
      }
    } else {
      return baseUrl;
    }
  }

  public HttpResponse execute() throws IOException {
    String responseText = null;
    InputStream inputStream = null;
    HttpsURLConnection connection = null;

    int statusCode;

    try {
      String url = buildUrl(this.baseUrl, this.queryParams);
      // The cast requires an https URL; any other scheme makes the cast throw.
      connection = (HttpsURLConnection) new URL(url).openConnection();

      connection.setReadTimeout(10000);
      connection.setConnectTimeout(10000);
      connection.setRequestMethod("GET");

      for (Map.Entry<String, String> entry : headers.entrySet()) {
        connection.addRequestProperty(entry.getKey(), entry.getValue());
      }

      connection.connect();

      statusCode = connection.getResponseCode();

      // For error statuses, HttpURLConnection throws IOException here, so execute throws instead
      // of returning an HttpResponse.
      inputStream = connection.getInputStream();

      if (inputStream != null) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        char[] buffer = new char[8192];

        StringBuilder builder = new StringBuilder();

        int num;

        while((num = reader.read(buffer)) != -1) {
          builder.append(buffer, 0, num);
	}

        responseText = builder.toString();
      }
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }

      if (connection != null) {
        connection.disconnect();
      }
    }

    HttpResponse response = new HttpResponse(statusCode, responseText);

    return response;
  }
}
