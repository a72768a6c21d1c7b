/*
 * Sends one plain HTTP/1.1 request over a raw socket to port 80 of a host on the Wi-Fi interface
 * and returns the reply as a status code and body. sendRequest writes the request, reads until the
 * stream ends, then lets parseResponse split the text. Any connection or I/O failure yields a
 * default Response.
 */
package app.device;

import app.account.ApiClient;

import app.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public class HttpClient {

    /**
     * 256 KiB, used both as the socket's receive buffer size and as the read buffer.
     */
    private static final int SIZE_IN_BYTES = 262144;
    /**
     * Applies both to connecting and to each blocking read.
     */
    private static final int TIMEOUT_IN_MS = 5000;
    private static final String CRLF = "\r\n";

    public ApiClient.Response sendRequest(String method, String hostname, String path, HashMap<String, String> headers, String body) {
        Socket socket = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            socket = new Socket();
            socket.setReceiveBufferSize(SIZE_IN_BYTES);
            socket.setSoTimeout(TIMEOUT_IN_MS);
            // Scope the host to the Wi-Fi interface
            socket.connect(new InetSocketAddress(hostname + "%wlan0", 80), TIMEOUT_IN_MS);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            StringBuilder requestLine = new StringBuilder();
            requestLine.append(method)
                    .append(" ")
                    .append(path)
                    .append(" ")
                    .append("HTTP/1.1")
                    .append(CRLF);
            appendHeaders(requestLine, headers);
            // The blank line ends the headers, and the body follows with an extra CRLF. No
            // Content-Length is added here, so callers supply it in headers when the server needs
            // it.
            requestLine.append(CRLF).append(body).append(CRLF);
            byte[] data = requestLine.toString().getBytes("UTF-8");
            outputStream.write(data);
            // Reading continues until the server closes the connection; a read that waits past the
            // timeout lands in the IOException branch.
            return parseResponse(readStream(inputStream));
        } catch (UnknownHostException e) {
            e.toString();
        } catch (IOException e) {
            e.toString();
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(socket);
        }
        return new ApiClient.Response();
    }

    /**
     * The status code is the second token of the first line, e.g. "HTTP/1.1 200 OK" gives 200. The
     * body is all the text after the first blank line. Without a blank line, the
     * whole reply becomes the body. Parse errors leave the defaults.
     */
    public final ApiClient.Response parseResponse(String response) {
        ApiClient.Response result = new ApiClient.Response();
        try {
            String[] parts = response.split(CRLF + CRLF, 2);
            String[] headers = parts[0].split(CRLF);
            result.statusCode = Integer.parseInt(headers[0].split(" ")[1]);
            result.body = parts.length > 1 ? parts[1] : parts[0];
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }

    /**
     * Decodes the collected bytes with the platform default charset via
     * ByteArrayOutputStream.toString.
     */
    public final String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[SIZE_IN_BYTES];
        int length;
        while ((length = in.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString();
    }

    /**
     * Each entry becomes one "Key: value" line, in HashMap iteration order.
     */
    public final void appendHeaders(StringBuilder requestLine, HashMap<String, String> headerMap) {
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                String header = key + ": " + headerMap.get(key);
                requestLine.append(header);
                requestLine.append(CRLF);
            }
        }
    }
}
