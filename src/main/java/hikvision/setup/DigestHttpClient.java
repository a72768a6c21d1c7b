/*
 * Sends raw HTTP requests over a plain socket to the device's address and port. Each request runs
 * on its own new thread, and the handler receives the complete raw response text. When a reply is
 * a 401, or when authPending is set, it builds a Digest or Basic Authorization header from the
 * challenge and the device credentials and resends the request, decrementing maxConnectionAttempts
 * each time. parseResponse splits raw text into a status code, headers and body for this class and
 * its callers. The closed flag refuses new requests; authPending is instance state shared by every
 * request on the client.
 */
package hikvision.setup;

import android.util.Base64;

import app.device.CameraDevice;

import digest.ChallengeParser;
import digest.DigestAuthException;
import digest.DigestAuthorization;

import app.io.IoUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DigestHttpClient {

  public final String logTag = DigestHttpClient.class.getSimpleName();

  public CameraDevice device = null;
  /**
   * When true, the next exchange sends the headers without the file and always leads to a resend
   * with credentials.
   */
  public boolean authPending = false;
  /**
   * Connect timeout in milliseconds. The default of 0 makes Socket.connect wait without limit.
   */
  public int timeout = 0;
  public String protocol = "HTTP/1.1";
  public boolean closed;

  public DigestHttpClient(CameraDevice device) {
    this.device = device;
  }

  public void putFile(String method, String uri, Map<String, String> headers, String body,
                      final File file, final ResponseHandler callback) {
    // The first pass goes out without the file only to obtain the challenge; the authenticated
    // retry then carries the file.
    authPending = true;
    sendRequest(1, method, uri, headers, null, file, callback);
  }

  public void sendWithBody(String method, String uri, Map<String, String> headers, String body,
                      final ResponseHandler callback) {
    sendRequest(1, method, uri, headers, body, null, callback);
  }
  /**
   * A count of 1 allows one credentialed resend at 0. At 0 or below, a resend happens only when
   * the 401 challenge is marked stale, and the count keeps falling each time.
   */
  public final void sendRequest(final int maxConnectionAttempts, final String method, final String uri,
                           final Map<String, String> headers,
                           final String body, final File file,
                           final ResponseHandler callback) {

    if (closed) {
      // Once closed is set, the handler gets this message at once on the caller's thread and no
      // socket is opened.
      callback.onResponse("Connection manager no longer available.");
      return;
    }

    Thread thread = new Thread() {
      @Override
      public void run() {

        Socket socket = null;
        BufferedReader reader = null;
        OutputStream output = null;
        Closeable fis = null;

        try {
          InetAddress address = device.inetAddress;
          if (address == null) {
            throw new UnknownHostException();
          }
          // Non-IPv4 addresses are scoped to the Wi-Fi interface.
          if (!(device.inetAddress instanceof Inet4Address)) {
            // For example, a link-local address fe80::1 becomes fe80::1%wlan0 so that getByName
            // resolves it with that interface scope.
            address = InetAddress.getByName(device.inetAddress.getHostAddress() + "%wlan0");
          }

          socket = new Socket();
          socket.connect(new InetSocketAddress(address, device.port),
                          timeout);
          reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          output = socket.getOutputStream();

          StringBuilder builder = new StringBuilder();
          // Writes the request line, each header, the blank line, then the optional body with a
          // trailing CRLF. No Content-Length is added here, so callers have to supply it in
          // headers.
          builder.append(method).append(" ").append(uri).append(" ").append(protocol).append("\r\n");
          if (headers != null) {
            for (String key : headers.keySet()) {
              builder.append(key + ": " + headers.get(key));
              builder.append("\r\n");
            }
          }
          builder.append("\r\n");
          if (body != null) {
            builder.append(body).append("\r\n");
          }
          output.write( builder.toString().getBytes("UTF-8"));
          // The whole file is read into one array sized by file.length(), so very large files are
          // held entirely in memory.
          if (file != null && !authPending) {
            byte buffer[] = new byte[(int)file.length()];
            fis = new FileInputStream(file);
            FileInputStream fileInputStream = ((FileInputStream)fis);
            fileInputStream.read(buffer);
            output.write(buffer);
            output.write("\r\n".getBytes("UTF-8"));
          }
          // readBody reads until the server closes the stream; the raw text, headers included, is
          // what handlers receive.
          String response = readBody(reader);
          HttpResponse httpResponse =
                  parseResponse(response);
          boolean digestStale =
                  isDigestStale(httpResponse, maxConnectionAttempts);
          if (maxConnectionAttempts >= 1 || digestStale) {
            // An authPending pass resends with credentials even without a 401. The flag is cleared
            // first so that the retry includes the file.
            if (authPending || httpResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
              authPending = false;
              // The caller's map is reused when one is given, so the Authorization header is added
              // to it.
              Map<String, String> headersToSend = headers != null ? headers
                      : new HashMap<String, String>();
              addAuthorization(headersToSend, httpResponse, method, uri);
              sendRequest(maxConnectionAttempts - 1, method, uri, headersToSend, body, file,
                      new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                  callback.onResponse(response);
                }
              });
            } else {
              callback.onResponse(response);
            }
          } else {
            callback.onResponse(response);
          }
        } catch (UnknownHostException e) {
          // Every failure reaches the handler as the literal CONNECTION_ERROR instead of a
          // response.
          callback.onResponse("CONNECTION_ERROR");
          e.toString();
        } catch (IOException e) {
          callback.onResponse("CONNECTION_ERROR");
          e.toString();
        } catch (DigestAuthException e) {
          // An unusable challenge is reported like a connection failure.
          callback.onResponse("CONNECTION_ERROR");
        } finally {
          // These run only after the handler returns, because the handler is called inside the
          // try. A handler that sleeps keeps the socket open until it returns.
          IoUtils.closeQuietly(output);
          IoUtils.closeQuietly(reader);
          IoUtils.closeQuietly(fis);
          IoUtils.closeQuietly(socket);
        }
      }
    };
    thread.start();
  }

  private String readBody(BufferedReader reader) throws IOException {
    StringBuilder response = new StringBuilder();
    char buffer[] = new char[1024];
    int read;
    // read returns -1 at end of stream, which ends the loop.
    while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
      response.append(buffer, 0, read);
    }
    return response.toString();
  }

  private boolean isDigestStale(HttpResponse response,
                                int maxConnectionAttempts) {
    if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && response.headers
            .containsKey(HttpResponse.DIGEST_AUTH_CHALLENGE)) {
      String challenge = response.headers.get(HttpResponse.DIGEST_AUTH_CHALLENGE)
              .toLowerCase();
      // Lower-cased first, so stale="TRUE" also counts as stale.
      return challenge.contains("stale=\"true\"");
    }
    return false;
  }

  /**
   * Example: "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"x\"\r\n\r\n" gives
   * statusCode 401 and the key WWW-Authenticate-Digest with the value realm="x". Null or empty
   * input returns statusCode 0 with null headers and body.
   */
  public static HttpResponse parseResponse(String response) {
    HttpResponse parsed = new HttpResponse();
    if (response == null || response.isEmpty()) {
      return parsed;
    }
    String[] sections = response.split("\\r\\n\\r\\n", 2);
    String box = sections[0];
    String[] lines = box.split("\\r\\n");
    HashMap<String, String> headers = new HashMap<String, String>();
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (i == 0) {
        String[] splitStuff = line.split(" ");
        // Takes the second space-separated token; a first line without one throws.
        parsed.statusCode = Integer.parseInt(splitStuff[1]);
      } else {
        if (!line.contains(":")) {
          continue;
        }
        String[] keyValue = line.split(":", 2);
        String key = keyValue[0];
        String value = keyValue[1].trim();
        // The match is exact and case-sensitive. A repeated header name replaces the earlier value
        // in the map.
        if (key.equals(HttpResponse.WWW_AUTHENTICATE)) {
          if (value.contains("Digest")) {
            value = value.replace("Digest ", "");
            key = key + HttpResponse.METHOD_DIGEST;
          } else if (value.contains("Basic")) {
            value = value.replace("Basic ", "");
            key = key + HttpResponse.METHOD_BASIC;
          }
        }
        headers.put(key, value);
      }
    }
    parsed.headers = headers;
    // Without a blank line the body is the header block itself.
    parsed.body = sections.length > 1 ? sections[1] : sections[0];
    return parsed;
  }

  private void addAuthorization(Map<String, String> headers, HttpResponse response, String method, String uri)
  throws DigestAuthException {
    if (response.headers.containsKey(HttpResponse.DIGEST_AUTH_CHALLENGE)) {
      String challenge =
              "Digest " + response.headers
                      .get(HttpResponse.DIGEST_AUTH_CHALLENGE);
      ArrayList<String> challenges = new ArrayList<String>();
      ChallengeParser.split(challenge, challenges);
      DigestAuthorization header = DigestAuthorization.fromChallenges(challenges);
      header.setUsername(device.username2);
      // A null password is sent as an empty string.
      header.setPassword(device.password == null ? "" : device.password);
      String authorization;
      // If the challenge yields an unready header, no Authorization is added and the retry goes
      // out without it.
      if (!header.isReady()) {
        header.isReady();
      } else {
        synchronized (header) {
          // The entity body used for the digest is empty, even when a body or file follows.
          authorization = header.createAuthorization(method, uri, new byte[0]);
        }
        headers.put("Authorization", authorization);
      }
    } else {
      String basicString = String.format("%s:%s", device.username2,
              device.password == null ? "" : device.password);
      basicString = "Basic " + new String(
              Base64.encode(basicString.getBytes(), Base64.NO_WRAP));
      headers.put("Authorization", basicString);
    }
  }

  /**
   * Header keys are the raw names, except that WWW-Authenticate gets a -Digest or -Basic suffix.
   * That suffix lets addAuthorization find a digest challenge with one lookup.
   */
  public static class HttpResponse {
    static final String DIGEST_AUTH_CHALLENGE = "WWW-Authenticate-Digest";
    static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    static final String METHOD_DIGEST = "-Digest";
    static final String METHOD_BASIC = "-Basic";
    public int statusCode;
    public HashMap<String, String> headers;
    public String body;
  }
}
