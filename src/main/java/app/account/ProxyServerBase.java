package app.account;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * Base of the local HTTP/1.1 proxy. The owner binds serverSocket and runs a SocketAcceptTask on
 * listenerThread; every accepted connection gets a ClientSession, which reads one request at a
 * time, hands it to serve and writes the Response back, keeping the connection open until the
 * client closes it or asks to.
 */
public abstract class ProxyServerBase {
    public final int port;
    public ServerSocket serverSocket;
    public Thread listenerThread;
    /** Connections being served; changed only while holding this server's lock. */
    public final Set<Socket> openSockets = new HashSet<>();
    /** Runs each connection on its own daemon thread. */
    public final Executor asyncRunner = new Executor() {
        private long requestCount;

        @Override
        public void execute(Runnable command) {
            requestCount++;
            Thread thread = new Thread(command);
            thread.setDaemon(true);
            thread.setName("NanoHttpd Request Processor (#" + requestCount + ")");
            thread.start();
        }
    };

    public ProxyServerBase(int port) {
        this.port = port;
    }

    /** Answers one request. A null response is sent as a 500 error. */
    public abstract Response serve(Request request);

    public static void removeOpenSocket(ProxyServerBase server, Socket socket) {
        synchronized (server) {
            server.openSockets.remove(socket);
        }
    }

    public interface Request {
    }

    /** A parsed request: the method, the decoded path without its query, and the headers. */
    public static class HttpRequest implements Request {
        public final String method;
        public final String uri;
        /** Header names are lower case. */
        public final Map<String, String> headers;

        public HttpRequest(String method, String uri, Map<String, String> headers) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
        }
    }

    /** A response whose body is read from data until its end and sent chunked. */
    public static class Response {
        public enum Status {
            OK(200, "OK"),
            BAD_REQUEST(400, "Bad Request"),
            INTERNAL_ERROR(500, "Internal Server Error");

            public final int code;
            public final String description;

            Status(int code, String description) {
                this.code = code;
                this.description = description;
            }
        }

        public final Status status;
        public final String mimeType;
        public final InputStream data;

        public Response(Status status, String mimeType, InputStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    /**
     * Per-connection store for temporary files. Request bodies are skipped, since the proxy only
     * answers GET and HEAD, so it holds none.
     */
    public static class TempFileManager {
    }

    public class ClientSession {
        public final TempFileManager tempFileManager;
        public final BufferedInputStream inputStream;
        public final OutputStream outputStream;
        public final InetAddress remoteAddress;

        public ClientSession(TempFileManager tempFileManager, InputStream inputStream, OutputStream outputStream,
                             InetAddress remoteAddress) {
            this.tempFileManager = tempFileManager;
            this.inputStream = new BufferedInputStream(inputStream, 8192);
            this.outputStream = outputStream;
            this.remoteAddress = remoteAddress;
        }

        /**
         * Reads and answers one request. When the client has closed the connection this closes
         * the streams and throws SocketException("NanoHttpd Shutdown").
         */
        public void handleRequest() throws IOException {
            String requestLine = readLine();
            while (requestLine != null && requestLine.isEmpty()) {
                requestLine = readLine();
            }
            if (requestLine == null) {
                inputStream.close();
                outputStream.close();
                throw new SocketException("NanoHttpd Shutdown");
            }

            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }

            String[] parts = requestLine.split(" ");
            Response response;
            String method = parts[0].toUpperCase(Locale.US);
            if (parts.length < 2) {
                response = textResponse(Response.Status.BAD_REQUEST, "BAD REQUEST: Syntax error.");
            } else {
                skipBody(headers);
                response = serve(new HttpRequest(method, decodePath(parts[1]), headers));
                if (response == null) {
                    response = textResponse(Response.Status.INTERNAL_ERROR,
                            "SERVER INTERNAL ERROR: Serve() returned a null response.");
                }
            }

            boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection"))
                    && !(parts.length > 2 && "HTTP/1.0".equalsIgnoreCase(parts[2]));
            send(response, "HEAD".equals(method), keepAlive);
            if (!keepAlive) {
                outputStream.close();
            }
        }

        private void send(Response response, boolean headOnly, boolean keepAlive) throws IOException {
            SimpleDateFormat format = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(response.status.code).append(' ').append(response.status.description).append("\r\n");
            if (response.mimeType != null) {
                head.append("Content-Type: ").append(response.mimeType).append("\r\n");
            }
            head.append("Date: ").append(format.format(new Date())).append("\r\n");
            head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
            head.append("Transfer-Encoding: chunked\r\n\r\n");
            InputStream data = response.data;
            try {
                outputStream.write(head.toString().getBytes(StandardCharsets.US_ASCII));
                if (data != null && !headOnly) {
                    byte[] buffer = new byte[16384];
                    int read;
                    while ((read = data.read(buffer)) > 0) {
                        outputStream.write(String.format("%x\r\n", read).getBytes(StandardCharsets.US_ASCII));
                        outputStream.write(buffer, 0, read);
                        outputStream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    }
                }
                if (!headOnly) {
                    outputStream.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                }
                outputStream.flush();
            } finally {
                if (data != null) {
                    data.close();
                }
            }
        }

        private void skipBody(Map<String, String> headers) throws IOException {
            String length = headers.get("content-length");
            if (length == null) {
                return;
            }
            long remaining;
            try {
                remaining = Long.parseLong(length);
            } catch (NumberFormatException e) {
                return;
            }
            while (remaining > 0) {
                long skipped = inputStream.skip(remaining);
                if (skipped <= 0) {
                    return;
                }
                remaining -= skipped;
            }
        }

        /** Reads one header line without its CRLF, or null at the end of the stream. */
        private String readLine() throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = inputStream.read()) != -1) {
                if (c == '\n') {
                    int end = line.length();
                    if (end > 0 && line.charAt(end - 1) == '\r') {
                        line.setLength(end - 1);
                    }
                    return line.toString();
                }
                line.append((char) c);
            }
            return line.length() > 0 ? line.toString() : null;
        }
    }

    private static String decodePath(String target) {
        int query = target.indexOf('?');
        String path = query >= 0 ? target.substring(0, query) : target;
        try {
            return URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return path;
        }
    }

    private static Response textResponse(Response.Status status, String text) {
        return new Response(status, "text/plain", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }
}
