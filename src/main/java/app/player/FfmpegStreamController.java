/*
 * Wraps another StreamPlayer and, for rtmps URLs, starts an asynchronous FFmpeg relay to a local
 * UDP address before opening the wrapped player on it. Every other call is delegated to the
 * wrapped player. close() cancels the FFmpeg session first and then closes the wrapped player. The
 * StreamConfig keeps the input URL, output URL and the session id FFmpeg returns.
 */
package app.player;

import app.device.control.CallbackDispatcher;
import app.media.MediaRequest;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

public class FfmpegStreamController extends BasePlayerController implements StreamConfig.StreamConfigCallback {
    public PlaybackCallback playerListener;
    public final StreamPlayer player;
    public final StreamConfig config;

    public FfmpegStreamController(StreamPlayer player) {
        this.player = player;
        StreamConfig streamConfig = new StreamConfig();
        streamConfig.inputUrl = "";
        streamConfig.outputUrl = "udp://127.0.0.1:1234";
        streamConfig.callback = this;
        this.config = streamConfig;
    }

    @Override
    public boolean isReady() {
        return this.player.isReady();
    }

    @Override
    public void open(MediaRequest request, PlaybackCallback listener) {
        this.playerListener = listener;
        // RTMPS streams are relayed by ffmpeg to a local UDP output that the wrapped player opens instead
        if (request.url.startsWith("rtmps")) {
            StreamConfig streamConfig = this.config;
            streamConfig.inputUrl = request.url;
            String cmd = new StringBuilder("-vsync 0 -frame_drop_threshold 1.0 -max_delay 0 -fflags nobuffer -flags low_delay -f live_flv -i ").append(streamConfig.inputUrl).append(" -c copy -fflags flush_packets -flush_packets 1 -flags low_delay -tune zerolatency -muxdelay 0 -muxpreload 0 -threads 0 -f flv ").append(streamConfig.outputUrl).toString();
            CallbackDispatcher dispatcher = new CallbackDispatcher(streamConfig, 20);
            long id = FFmpeg.executeAsync(cmd, dispatcher);
            streamConfig.sessionId = id;
            // The caller's MediaRequest is changed in place, so after open it points at the local
            // output rather than the remote stream.
            request.url = this.config.outputUrl;
        } else {
            request.url = request.url;
        }
        this.player.open(request, listener);
    }

    @Override
    public void close() {
        long sessionId = this.config.sessionId;
        // sessionId holds the id of the most recent relay started by open, or 0 if none was
        // started.
        Config.nativeFFmpegCancel(sessionId);
        this.player.close();
        this.playerListener = null;
    }

    @Override
    public void setListener(PlayerErrorReporter listener2) {
        this.listener = listener2;
        this.player.setListener(listener2);
    }

    @Override
    public void release() {
        close();
    }

    @Override
    public int getState() {
        return this.player.getState();
    }

    @Override
    public void setVisibility(int visibility) {
        this.player.setVisibility(visibility);
    }
}
