package com.pelvilor.manythingviewer.Classes.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.player.VideoSurfaceView;
import app.poll.AspectVideoView;

import com.google.android.exoplayer2.Player;

/**
 * The media cell's video view when an ExoPlayer plays in it: the player's video goes to a
 * VideoSurfaceView that pinch zoom can scale.
 */
public class ZoomableExoPlayerView extends AspectVideoView {
    /** What drives the player shown in this view. */
    public interface PlayerAdapter {
    }

    public final VideoSurfaceView surfaceView;
    public Player player;
    public boolean useController = true;

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new VideoSurfaceView(context);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    @Override
    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
