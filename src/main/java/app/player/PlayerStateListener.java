/*
 * Receives ExoPlayer callbacks for one ExoPlayerController and reacts only to playback state
 * changes. Each change is stamped into the controller's lastState and lastStateChangeTime. The
 * ready and ended states are forwarded as codes to the playback callback, which must be a
 * CoverFlowStreamListener. Every other callback body is empty.
 */
package app.player;

import com.pelvilor.manythingviewer.Activities.CoverFlowStreamListener;

import java.util.List;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

public class PlayerStateListener implements Player.Listener {
    public final ExoPlayerController player;
    public final PlaybackCallback callback;

    /**
     * The callback is stored as a PlaybackCallback but cast to CoverFlowStreamListener when used,
     * so any other implementation throws ClassCastException on the first ready or ended state.
     */
    public PlayerStateListener(ExoPlayerController player, final PlaybackCallback callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The time and raw ExoPlayer state are recorded for every state, including idle and
        // buffering, before any forwarding.
        this.player.lastStateChangeTime = System.currentTimeMillis();
        this.player.lastState = state;
        // STATE_READY (3) is sent as 0 and STATE_ENDED (4) as 3, while idle (1) and buffering (2)
        // forward nothing. For example, a stream that buffers, plays and ends produces
        // onPlaybackState(0) then onPlaybackState(3).
        if (state == 3) {
            ((CoverFlowStreamListener) this.callback).onPlaybackState(0);
        } else if (state == 4) {
            ((CoverFlowStreamListener) this.callback).onPlaybackState(3);
        }
    }

    @Override
    public void onIsLoadingChanged(boolean flag) {
    }

    @Override
    public void onPositionDiscontinuity(int value) {
    }

    @Override
    public void onTimelineChanged(Timeline data, int value) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onMediaItemTransition(MediaItem item, int value) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean flag) {
    }

    /**
     * The first rendered frame is not signalled; readiness comes only from the state change to 3.
     */
    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public void onEvents(Player source, Player.Events events) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata data) {
    }

    @Override
    public void onPlayWhenReadyChanged(boolean flag, int value) {
    }

    @Override
    public void onTracksChanged(Tracks data) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean flag) {
    }

    @Override
    public void onSurfaceSizeChanged(int first, int second) {
    }

    @Override
    public void onMetadata(Metadata data) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize data) {
    }

    @Override
    public void onIsPlayingChanged(boolean flag) {
    }

    /**
     * Errors reported by ExoPlayer are not acted on here, so they never reach the callback through
     * this listener.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
    }

    @Override
    public void onCues(List list) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int value) {
    }

    @Override
    public void onDeviceVolumeChanged(int value, boolean flag) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters data) {
    }

    @Override
    public void onLoadingChanged(boolean flag) {
    }

    @Override
    public void onCues(CueGroup data) {
    }

    @Override
    public void onRepeatModeChanged(int value) {
    }

    @Override
    public void onPlayerStateChanged(boolean flag, int value) {
    }
}
