/*
 * Holds the input URL, local output URL and session id of one FFmpeg relay.
 */
package app.player;

public class StreamConfig {

    public String inputUrl = "";

    public String outputUrl = "udp://127.0.0.1:1234";

    public long sessionId;

    public StreamConfigCallback callback;

    public interface StreamConfigCallback {
    }
}
