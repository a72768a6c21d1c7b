// Stand-in for libstreaming's stream base (net.majorkernelpanic.streaming.MediaStream), as this app
// bundles it (package media): an audio or video stream that an encoder feeds to an RTP packetizer.
// Here start and stop only mark the stream; nothing is encoded or sent.
package media;

import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import packet.AbstractPacketizer;

public abstract class MediaStream {
    /** 2 sends the recorder's output through a pipe, any other value through a local socket. */
    public static int outputTarget = 2;
    /** The stream started last. */
    public static MediaStream current;

    public volatile boolean started = false;
    public int mode;
    public MediaCodec codec;
    public MediaCodec[] codecs;
    public AbstractPacketizer packetizer = new AbstractPacketizer();
    public MediaRecorder mediaRecorder;
    public ParcelFileDescriptor pipeRead;
    public ParcelFileDescriptor pipeWrite;
    public LocalSocket socketSend;
    public LocalSocket socketReceive;
    public boolean resettable = true;
    public long timestamp;
    public boolean alertActive;

    public abstract String getDescription();

    public abstract void encodeWithBuffers() throws IOException;

    public abstract void encodeWithMediaRecorder() throws IOException;

    public synchronized void configure() throws IOException {
    }

    public synchronized void start() throws IOException {
        started = true;
        current = this;
    }

    public synchronized void stop() {
        if (packetizer != null) {
            packetizer.stop();
        }
        started = false;
    }

    public boolean isStreaming() {
        return started;
    }

    /** Opens the pipe that the recorder writes to. */
    public void reset() throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipeRead = pipe[0];
        pipeWrite = pipe[1];
    }

    public void notifyEvent(int event) {
    }
}
