// Stand-in for libstreaming's RTP packetizer base (rtp.AbstractPacketizer), as this app bundles it
// (package packet). It reads the encoder's output from input; here nothing is sent.
package packet;

import java.io.InputStream;

public class AbstractPacketizer {
    public InputStream input;
    public boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** Packets waiting to be sent; none wait here. */
    public int queueSize() {
        return 0;
    }
}
