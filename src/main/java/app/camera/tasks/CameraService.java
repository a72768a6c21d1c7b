package app.camera.tasks;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.camera.CameraController;
import app.camera.VideoRecorder;
import app.stats.StreamStats;
import app.stream.StreamWatchdog;

import java.io.IOException;

import media.MediaStream;

/**
 * Drives the phone camera's session from its handler thread: the recorder that writes the clips,
 * and the stream to the stream server. The tasks of this package run on that thread, under LOCK.
 */
public class CameraService {
    /** Held by every camera task, so that no two of them change the camera at once. */
    public static final Object LOCK = new Object();

    /** Told around work that takes the camera from the session for a while. */
    public interface CaptureCallback {
        /** The work is done and the camera is back. */
        void onComplete();

        /** The camera is about to be taken. */
        void onStop();
    }

    /** The camera screen, told when the stream to the server started or stopped. */
    public interface CameraUiListener {
        void onNetworkStateChanged();
    }

    /** The session's streams and where the stream to the server goes. */
    public static class CameraSessionState {
        public StreamStats streamStats;
        public int transportMode;
        public String host;
        public int port;
        public String path;
        public String userId;
        public String password;
    }

    public final CameraSessionState sessionState = new CameraSessionState();
    public CameraUiListener uiListener;
    public HandlerThread handlerThread;
    public Handler handler;
    /** Cleared by release; the tasks do nothing after it. */
    public volatile boolean running = true;
    public volatile boolean resumed = false;
    /** True while a session runs: the recorder's clips, or the stream when useRecorder is false. */
    public volatile boolean streaming = false;
    public volatile boolean useRecorder = false;
    public boolean previewEnabled = false;

    public void log(String message) {
        Log.d("CameraService", message);
    }

    public VideoRecorder getRecorder() {
        StreamStats stats = sessionState.streamStats;
        return stats != null ? stats.recorder : null;
    }

    /**
     * Starts writing clips of the camera into dir, each one reported to callback. Stills only
     * records no video, and mute no audio. The quality level sets the bitrate and the resolution
     * level the size the next preview asks for.
     */
    public void startSession(CameraController.StreamListener callback, String dir, boolean stillsOnly,
            boolean muteAudio, boolean recordOnMotion, String quality, String resolution) {
        synchronized (LOCK) {
            VideoRecorder recorder = getRecorder();
            if (!running || recorder == null) {
                return;
            }
            log("Starting Media Session");
            CameraController camera = sessionState.streamStats.camera;
            int[] size = CameraController.getLevelSize(resolution);
            if (camera != null && size[0] > 0) {
                camera.width = size[0];
                camera.height = size[1];
            }
            recorder.streamListener = callback;
            recorder.videoDir = dir;
            recorder.videoDisabled = stillsOnly;
            recorder.audioDisabled = muteAudio;
            recorder.bitRate = VideoRecorder.parseLevel(quality)[1];
            useRecorder = true;
            streaming = true;
            recorder.restart();
        }
    }

    /** Starts the recorder again with the settings of the last session. */
    public static void restartSession(CameraService service) {
        VideoRecorder recorder = service.getRecorder();
        if (recorder != null) {
            recorder.restart();
        }
    }

    /** Ends the clip being written and stops the recorder. */
    public void releaseRecorder() {
        VideoRecorder recorder = getRecorder();
        if (recorder != null) {
            recorder.stopWatchdog();
        }
    }

    /** Stops the camera stream's encoder; the preview goes on. */
    public void stopVideoStream() {
        StreamStats stats = sessionState.streamStats;
        if (stats != null && stats.camera != null && stats.camera.started) {
            stats.camera.stop();
        }
    }

    /** Stops the stream to the server; with notify set the screen is told if it was running. */
    public void stopStreaming(boolean notify) {
        StreamStats stats = sessionState.streamStats;
        if (stats != null && stats.sender.isSending()) {
            stats.sender.stopSending();
            if (notify) {
                notifyUi(null);
            }
        }
    }

    public boolean isStreaming() {
        StreamStats stats = sessionState.streamStats;
        return stats != null && stats.sender.isSending();
    }

    /** Starts the stream to the server. */
    public void start() throws IOException {
        StreamStats stats = sessionState.streamStats;
        if (stats == null || !running) {
            return;
        }
        log("Starting stream to " + sessionState.host + ":" + sessionState.port + sessionState.path);
        try {
            stats.sender.startSending();
            notifyUi(null);
        } catch (IOException e) {
            StreamWatchdog.onStreamError();
            notifyUi(e);
            throw e;
        }
    }

    public void stop() {
        stopStreaming(true);
    }

    /** Packets of the session's streams waiting to be sent. */
    public int getQueueSize() {
        StreamStats stats = sessionState.streamStats;
        int size = 0;
        if (stats != null) {
            MediaStream[] streams = {stats.camera, stats.mediaStream};
            for (MediaStream stream : streams) {
                if (stream != null && stream.packetizer != null) {
                    size += stream.packetizer.queueSize();
                }
            }
        }
        return size;
    }

    public boolean isQueueing() {
        return getQueueSize() > 0;
    }

    /** Stops the stream while the preview surface is gone; the handler thread is kept. */
    public void pause() {
        synchronized (LOCK) {
            if (resumed) {
                log("Pausing RTSPClient");
                stopStreaming(false);
                resumed = false;
            }
        }
    }

    /** Ends the session for good: the recorder and the stream stop and the thread quits. */
    public void release() {
        synchronized (LOCK) {
            running = false;
            releaseRecorder();
            stopStreaming(false);
            streaming = false;
            resumed = false;
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            handler = null;
        }
    }

    private void notifyUi(Exception error) {
        Handler target = handler;
        if (uiListener == null || target == null) {
            return;
        }
        if (error == null) {
            target.post(new NotifyActivityTask(this, 0));
        } else {
            target.post(new NotifyActivityErrorTask(this, 0, error));
        }
    }
}
