/*
 * Opens a TLS connection on port 443 to a realtime endpoint, sends one hand-written HTTP request
 * listing the camera ids, and reads the reply line by line as a server-sent event stream. Each
 * "data:" line of type settings, cameratask, liveSession, alert or hdstilltaken is rewrapped under
 * a "result" key, pretty-printed and passed to the listener. ReaderThread does this work when run,
 * and stop() ends it by raising the shared finished flag and closing its socket. When a resource
 * flag is on, settings lines toggle a memory pressure worker instead of producing output.
 */
package app.poll;

import app.account.AccountManager;
import app.memory.MemoryPressureRunnable;
import app.memory.MemoryState;
import app.io.IoUtils;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStreamClient {

    public static final int ZERO = 0;
    public ArrayList<String> cameraIds;
    public String host;
    public String mode;
    /**
     * Shared by stop(), the reader loop and its finally block. It starts true, so the client
     * counts as not running until ReaderThread.run clears it.
     */
    public volatile boolean finished = true;
    public ReaderThread readerThread;
    public long lastEventTime = 0;
    public long retryDelay = 1000;
    /**
     * Read on the reader thread for every line; while it is null, lines are still read but never
     * parsed.
     */
    public EventListener listener;

    public EventStreamClient(ArrayList<String> cameraIdsIn, String hostIn, String modeIn) {
        cameraIds = cameraIdsIn;
        host = hostIn;
        mode = modeIn;
    }

    public interface EventListener {
        void onEvent(String data);
    }

    /**
     * Does nothing when no reader thread is assigned. Closing the socket makes a blocked readLine
     * throw, so the loop leaves through its catch and finally instead of waiting for another line.
     */
    public synchronized void stop() {
        if (readerThread != null) {
            finished = true;
            readerThread.stopped = true;
            IoUtils.closeQuietly(readerThread.socket);
        }
    }

    public class EventParser {

        /**
         * Returns null for any line that doesn't start with one of the exact prefixes below, and
         * also when the rewrapped text isn't valid JSON. The prefixes are distinct, so at most one
         * branch sets json.
         */
        public String parse(String line) {
            String json = null;

            // When the force_crash resource flag is set, settings lines only drive the memory
            // pressure worker and return null; otherwise they are converted like the other types.
            if (line.startsWith("data: {\"type\":\"settings\",\"data\":{")) {
                boolean isNetStatsEnabled = PelvilorApplication.appContext.getResources().getBoolean(R.bool.force_crash_increase_memory_usage_enabled);
                if (isNetStatsEnabled) {
                    // True when the line contains MuteAudio set to false. In that case, if the
                    // MemoryState resource flag is also set, each such line starts a new
                    // MemoryPressureRunnable thread; any other settings line sets
                    // MemoryState.stopped.
                    boolean isMuted = line.indexOf("\"MuteAudio\":false") != -1 ? true : false;
                    if (isMuted) {
                        if (MemoryState.resources.getBoolean(R.bool.force_crash_increase_memory_usage_enabled)) {
                            MemoryState.stopped = false;
                            new Thread(new MemoryPressureRunnable()).start();
                        }
                    } else {
                        MemoryState.stopped = true;
                    }
                }
                if (!isNetStatsEnabled) {
                    try {
                        // Example: 'data: {"type":"settings","data":{"a":1}}' becomes
                        // '{"result":{"settings_data":{"a":1}}' after the replace, and the
                        // appended brace closes it, because the new prefix opens three braces
                        // where the old one opened two. toString(2) then indents by two spaces.
                        JSONObject jo = new JSONObject(line.replace("data: {\"type\":\"settings\",\"data\":{", "{\"result\":{\"settings_data\":{") + "}");
                        String formatted = jo.toString(2);
                        json = formatted;
                    } catch (JSONException e) {

                    }
                }
            }
            if (line.startsWith("data: {\"type\":\"cameratask\",\"data\":{")) {
                try {
                    JSONObject jo = new JSONObject(line.replace("data: {\"type\":\"cameratask\",\"data\":{", "{\"result\":{\"cameratask\":{") + "}");
                    String formatted = jo.toString(2);
                    json = formatted;
                } catch (JSONException e) {
                }
            }
            if (line.startsWith("data: {\"type\":\"liveSession\",\"data\":{")) {
                try {
                    JSONObject jo = new JSONObject(line.replace("data: {\"type\":\"liveSession\",\"data\":{", "{\"result\":{\"liveSession\":{") + "}");
                    String formatted = jo.toString(2);
                    json = formatted;
                } catch (JSONException e) {
                }
            }
            if (line.startsWith("data: {\"type\":\"alert\",\"data\":{")) {
                try {
                    JSONObject jo = new JSONObject(line.replace("data: {\"type\":\"alert\",\"data\":{", "{\"result\":{\"alert\":{") + "}");
                    String formatted = jo.toString(2);
                    json = formatted;
                } catch (JSONException e) {
                }
            }
            if (line.startsWith("data: {\"type\":\"hdstilltaken\",\"data\":{")) {
                try {
                    JSONObject jo = new JSONObject(line.replace("data: {\"type\":\"hdstilltaken\",\"data\":{", "{\"result\":{\"hdstilltaken\":{") + "}");
                    String formatted = jo.toString(2);
                    json = formatted;
                } catch (JSONException e) {
                }
            }
            return json;
        }
    }

    /**
     * Runs a single connection from request to end of stream; nothing in run() reconnects.
     */
    public class ReaderThread extends Thread {
        public SSLSocket socket = null;
        /**
         * Set by stop(), and checked only once, after the TLS socket exists and before the request
         * is written.
         */
        private volatile boolean stopped = false;

        @Override
        public void run() {
            BufferedWriter writer = null;
            String path = null;
            BufferedReader input = null;
            String line = null;
            long lastMarkTime = System.currentTimeMillis();
            finished = false;
            String requestPath = null;
            String message = null;
            // Mode picks the endpoint, compared without case: "live" uses /cameras/realtime/live
            // and "events" uses /cameras/realtime/settings. Any other mode leaves requestPath
            // null.
            if ((host != null)) {
                if ("live".equalsIgnoreCase(mode)) {
                    requestPath = host + "/cameras/realtime/live";
                } else if ("events".equalsIgnoreCase(mode)) {
                    requestPath = host + "/cameras/realtime/settings";
                }
            }
            if ((host != null) && (cameraIds != null)) {
                if ("live".equalsIgnoreCase(mode) || "events".equalsIgnoreCase(mode)) {
                    // For ids [a, b] this builds "uidd=a&uidd=b": each id gets a leading "&" and
                    // the first one is removed. An empty list gives an empty string.
                    String urlKey = "uidd=";
                    StringBuilder builder = new StringBuilder();
                    for (String id : cameraIds) {
                        builder.append("&");
                        builder.append(urlKey + id);
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(0);
                    }
                    message = builder.toString();
                }
            }
            // The same query string is sent twice, after "?" in the request line and again as the
            // body.
            path = requestPath + "?" + message;
            try {
                String hostName = new URL(requestPath).getHost();
                InetAddress addr = InetAddress.getByName(hostName);
                socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(addr, 443);
                SSLParameters sslParameters = socket.getSSLParameters();
                // With endpoint identification set to HTTPS, the handshake checks the server
                // certificate against the host name as well as the trust chain.
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(sslParameters);
                // Synchronizing on the client orders this check with stop(). A stop() that ran
                // during the DNS lookup or socket creation therefore aborts the thread before any
                // request is written.
                synchronized (EventStreamClient.this) {
                    if (stopped) {
                        throw new IOException("Stream stopped");
                    }
                }
                socket.setKeepAlive(true);
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
                writer.write("GET " + path + " HTTP/1.1\r\n");
                writer.write("Host: " + hostName + "\r\n");
                writer.write("Content-Length: " + message.length() + "\r\n");
                writer.write("Content-Type: application/x-www-form-urlencoded\r\n");
                writer.write("Connection: keep-alive\r\n");
                if (("live".equalsIgnoreCase(mode) || "events".equalsIgnoreCase(mode))) {
                    // Both modes that build a query reach this line, so every request sent carries
                    // the account token.
                    writer.write("Authorization: PelvilorToken " + AccountManager.instance.authToken + "\r\n");
                }
                writer.write("\r\n");
                writer.write(message);
                writer.flush();
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Lines arriving on the stream never reset this timestamp, so the connection is
                // dropped 300000 ms after the request even while events keep coming. The check
                // runs only after readLine returns, so a silent connection stays blocked in the
                // read.
                lastMarkTime = System.currentTimeMillis();
                // Reads until the stream ends, stop() is called or 5 minutes have passed
                while (!finished) {
                    line = input.readLine();
                    // Blank lines separate events and are skipped. A new EventParser is created
                    // for each line.
                    if (line != null && !line.isEmpty()) {
                        if (listener != null) {
                            String result = new EventParser().parse(line);
                            if (result != null) {
                                listener.onEvent(result);
                            }
                        }
                    }
                    // readLine returns null when the server closes the stream.
                    if (line == null) {
                        finished = true;
                    }
                    if ((System.currentTimeMillis() - lastMarkTime) >= 300000L) {
                        finished = true;
                    }
                }
            } catch (IOException e) {
                // Failures, including the one caused when stop() closes the socket, end the thread
                // without reporting anything.
                e.toString();
            }
            finally {
                IoUtils.closeQuietly(writer);
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(socket);
                // Set again here so that stop() callers and the loop see the client as finished
                // however run() exits.
                finished = true;
            }
        }
    }
}
