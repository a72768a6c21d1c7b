package app.stats;

import android.hardware.Camera;
import android.os.HandlerThread;

import app.camera.CameraController;
import app.camera.VideoRecorder;

import audio.AudioController;

import java.io.IOException;

/**
 * The phone camera's session: its camera stream, its audio stream and the recorder that writes the
 * clips, with counts of the streams and the preview size that the recorder takes.
 */
public class StreamStats {

    /** Told of the session's events; the camera screen. */
    public interface StreamListener {
    }

    /** The size chosen when the preview started. */
    public static Camera.Size previewSize;
    public static int encodeAttempts;
    /** Streams started since the app started. */
    public static int streamCount;

    public CameraController camera;
    public VideoRecorder recorder;
    public AudioController mediaStream;
    public StreamListener listener;
    public int videoBitrate;
    public int audioBitrate;
    public int frameRate;
    public boolean stillsOnly;
    public boolean muteAudio;
    public final HandlerThread thread;
    public final Sender sender = new Sender();

    public StreamStats() {
        thread = new HandlerThread("StreamStats");
        thread.start();
    }

    /** Stops the camera stream, releasing the camera, and drops it. */
    public void releaseStream() {
        if (camera != null) {
            camera.stopInternal();
            camera = null;
        }
    }

    /**
     * Sends the session to the stream server: the camera stream unless only stills are taken, and
     * the audio stream unless it is muted.
     */
    public class Sender {
        public volatile boolean sending;

        public boolean isSending() {
            return sending;
        }

        public synchronized void startSending() throws IOException {
            if (camera != null && !stillsOnly) {
                camera.start();
            }
            if (mediaStream != null && !muteAudio) {
                mediaStream.start();
            }
            sending = true;
        }

        public synchronized void stopSending() {
            if (camera != null && camera.started) {
                camera.stop();
            }
            if (mediaStream != null) {
                mediaStream.stop();
            }
            sending = false;
        }
    }
}
