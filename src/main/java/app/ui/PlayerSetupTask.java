/*
 * Starts playback of the given source on the stream screen's video view and hooks up pinch and pan
 * on it. The stream controller is created once, wrapping an ExoPlayer controller for the view, and
 * reused on later runs; the event listener is set again and play is called each time. The zoom pan
 * listener then gets the view's video surface and its scale limits before being attached as the
 * touch listener.
 */
package app.ui;

import app.player.ExoPlayerController;
import app.player.FfmpegStreamController;
import app.player.PlaybackCallback;
import app.player.VideoSurfaceView;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;
import com.pelvilor.manythingviewer.R;
import zoompan.ZoomPanListener;

/**
 * Initializes the media player of the stream's video view and its zoom handling.
 */
public class PlayerSetupTask implements Runnable {
    private final ActivityCoverFlowStream stream;
    private final PlaybackCallback listener;
    private final c1.m_2 source;

    public PlayerSetupTask(ActivityCoverFlowStream stream, c1.m_2 source, PlaybackCallback listener) {
        this.stream = stream;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        ZoomableExoPlayerView playerView = stream.findViewById(R.id.videoView1);

        // Because the controller is reused, only the first run binds it to a view; later runs keep
        // that binding.
        if (stream.streamController == null) {
            ExoPlayerController controller = new ExoPlayerController(playerView);
            stream.streamController = new FfmpegStreamController(controller);
        }
        stream.streamController.setEventListener(stream.playerEventListener);
        stream.streamController.play(source, listener);

        ZoomPanListener zoomPanListener = stream.zoomPanListener;
        zoomPanListener.textureView = (VideoSurfaceView) playerView.getVideoSurfaceView();
        zoomPanListener.minScale = zoomPanListener.textureView.getMinScale();
        zoomPanListener.maxScale = zoomPanListener.textureView.getMaxScale();

        playerView.setOnTouchListener(stream.zoomPanListener);
    }
}
