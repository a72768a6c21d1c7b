// Stand-in for libstreaming's encoder output stream (rtp.MediaCodecInputStream), as this app bundles
// it (package packet): the RTP packetizer reads the encoded frames from it. Here it yields nothing.
package packet;

import android.media.MediaCodec;

import java.io.InputStream;

public class MediaCodecPacketizer extends InputStream {
    public final MediaCodec codec;
    public VideoPacketizer sink;
    public volatile boolean ready;
    public volatile boolean running;

    public MediaCodecPacketizer(MediaCodec codec) {
        this.codec = codec;
    }

    public MediaCodecPacketizer(MediaCodec codec, Object stream, String type, boolean audio) {
        this.codec = codec;
    }

    @Override
    public int read() {
        return -1;
    }
}
