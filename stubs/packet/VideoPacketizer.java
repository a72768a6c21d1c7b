// Stand-in for libstreaming's H.264 packetizer (rtp.H264Packetizer), as this app bundles it
// (package packet).
package packet;

public class VideoPacketizer extends AbstractPacketizer {
    public void init() {
    }
}
