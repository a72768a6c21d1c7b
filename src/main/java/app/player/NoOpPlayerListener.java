/*
 * Registers with ExoPlayer as a listener that reacts to nothing: its constructor discards both
 * arguments and every callback body is empty. ExoPlayerController adds it next to
 * PlayerStateListener, so it has no effect on playback, state tracking or error handling; only
 * PlayerStateListener reacts, and only to playback state.
 */
package app.player;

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

public class NoOpPlayerListener implements Player.Listener {
    /**
     * Neither the controller nor the callback is stored, so no later event can reach them through
     * this object.
     */
    public NoOpPlayerListener(ExoPlayerController exoPlayerController, final PlaybackCallback playbackCallback) {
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
    public void onEvents(Player player, Player.Events events) {
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata data) {
    }

    /**
     * Playback state changes are handled by PlayerStateListener on the same player, not here.
     */
    @Override
    public void onPlaybackStateChanged(int value) {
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

    /**
     * Video size and surface size changes are not used to resize the view here.
     */
    @Override
    public void onVideoSizeChanged(VideoSize data) {
    }

    @Override
    public void onIsPlayingChanged(boolean flag) {
    }

    /**
     * Player errors are dropped here, and PlayerStateListener ignores them as well.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
    }

    /**
     * Both onCues overloads are empty: the one taking a raw List and the one taking a CueGroup.
     */
    @Override
    public void onCues(List list) {
    }

    /**
     * The three-argument onPositionDiscontinuity and the single-int form both ignore position
     * jumps.
     */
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

    /**
     * The combined playWhenReady and state callback is empty too, as are onPlayWhenReadyChanged
     * and onPlaybackStateChanged.
     */
    @Override
    public void onPlayerStateChanged(boolean flag, int value) {
    }
}
