/*
 * Adapts a SimpleExoPlayer to a MediaPlayer-style control interface for a ZoomableExoPlayerView.
 * Callers set the URI, the listeners and an optional aspect ratio, then call start, which builds a
 * player, attaches it to the view, loads the URI and prepares it. playerListener turns the
 * player's state changes into prepared, completion and error callbacks. The player field is the
 * shared state: it is null before start and after stopPlayback, and while it is null the getters
 * return a default and pause and seekTo do nothing. stopPlayback releases the player, so the next
 * start builds a new one.
 */
package com.pelvilor.manythingviewer.Classes.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.player.VideoPlayerControl;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.Collections;
import java.util.List;

/**
 * Gives a SimpleExoPlayer the VideoPlayerControl interface, with MediaPlayer-style listeners. The
 * MediaPlayer argument handed to those listeners is always null.
 */
public class VideoPlayerWrapper implements VideoPlayerControl, ZoomableExoPlayerView.PlayerAdapter {
    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    public final ZoomableExoPlayerView videoView;
    public final Context context;
    /**
     * Read only when start builds a player, so changing it after start has no effect until
     * stopPlayback and start run again.
     */
    public Uri videoUri;
    /**
     * These three are called from playerListener, or from the start failure path for the error
     * listener, and each is checked for null before use, so any of them may be left unset.
     */
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;

    /**
     * Zero means no ratio was given; any other value makes start stretch the view to its parent
     * and hide it.
     */
    public float aspectRatio = 0;

    /**
     * Null until start, and null again after stopPlayback.
     */
    public SimpleExoPlayer player;

    /**
     * Set once the current player has reported its first ready state.
     */
    private boolean preparedReported = false;

    /**
     * Only onPlaybackStateChanged does any work; every other callback is empty.
     */
    public Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onLoadingChanged(boolean playWhenReady) {

        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // 3 = ready, 4 = ended, 1 = idle
            if (state == 3) {
                // The first ready of each player is reported through the prepared listener. Then
                // setPlayWhenReady(true) is called, the same call start() makes on a player that
                // already exists.
                if (!preparedReported) {
                    preparedReported = true;
                    if (preparedListener != null) preparedListener.onPrepared(null);
                    if (player != null) player.setPlayWhenReady(true);
                }
            } else if (state == 4) {
                // This fires each time the player reaches the ended state, not only the first
                // time.
                if (completionListener != null) completionListener.onCompletion(null);
            } else if (state == 1) {
                // Because onPlayerError below is empty, a player falling to idle is the only route
                // by which playback problems reach errorListener.
                if (errorListener != null) errorListener.onError(null, 1, 0);
            }
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onDeviceVolumeChanged(int i, boolean playbackState) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List list) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata playbackParametersCompat) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters error) {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean isLoading, int bufferingState) {

        }

        @Override
        public void onIsLoadingChanged(boolean b) {

        }

        @Override
        public void onTracksChanged(Tracks tracks) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {

        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionArray) {

        }

        @Override
        public void onEvents(Player player, Player.Events events) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onPositionDiscontinuity(int a) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }

        @Override
        public void onPlayerErrorChanged(PlaybackException a) {

        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo a, Player.PositionInfo b, int c) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onVideoSizeChanged(VideoSize p) {

        }

        @Override
        public void onCues(CueGroup allFormats) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int a) {

        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands events) {

        }
    };

    /**
     * Every callback is empty; start registers it on each new player alongside playerListener.
     */
    public Player.Listener silentListener = new Player.Listener() {
        @Override
        public void onLoadingChanged(boolean playWhenReady) {

        }

        @Override
        public void onPlaybackStateChanged(int state) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onDeviceVolumeChanged(int i, boolean playbackState) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onMetadata(Metadata metadata) {

        }

        @Override
        public void onCues(List list) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata playbackParametersCompat) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters error) {

        }

        @Override
        public void onPlayWhenReadyChanged(boolean isLoading, int bufferingState) {

        }

        @Override
        public void onIsLoadingChanged(boolean b) {

        }

        @Override
        public void onTracksChanged(Tracks tracks) {

        }

        @Override
        public void onPlayerError(PlaybackException error) {

        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionArray) {

        }

        @Override
        public void onEvents(Player player, Player.Events events) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onPositionDiscontinuity(int a) {

        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        }

        @Override
        public void onPlayerErrorChanged(PlaybackException a) {

        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo a, Player.PositionInfo b, int c) {

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onVideoSizeChanged(VideoSize p) {

        }

        @Override
        public void onCues(CueGroup allFormats) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int a) {

        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands events) {

        }
    };

    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a wrapper around a ZoomableExoPlayerView.
     *
     * @param view the view to wrap
     */
    public VideoPlayerWrapper(ZoomableExoPlayerView view) {
        // The context is taken from the view so start can build the player without a separate
        // argument.
        videoView = view;
        context = view.getContext();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getBufferPercentage() {
        if (player == null) {
            return 0;
        }

        // Both values are in milliseconds, so the ratio between them gives the percentage
        // directly.
        long position = player.getBufferedPosition();
        long duration = player.getDuration();
        int percentage = 0;
        // -9223372036854775807L marks an unknown time
        if (position != -9223372036854775807L && duration != -9223372036854775807L) {
            if (duration == 0) {
                percentage = 100;
            } else {
                // The multiply is done in long before the divide, so no precision is lost: 30000
                // ms buffered of 120000 ms gives 100 * 30000 / 120000 = 25.
                percentage = (int) (100L * position / duration);
            }
            // Clamps to 0..100, because the buffered position can differ from the duration; a zero
            // duration is treated as fully buffered.
            percentage = Util.constrainValue(percentage, 0, 100);
        }
        return percentage;
    }

    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }

        // The player's long milliseconds are narrowed to the int that the interface returns.
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }

        return (int) player.getDuration();
    }

    @Override
    public View getVideoSurfaceView() {
        if (videoView == null) {
            return null;
        }

        // Delegates to the view, so this works before start and after stopPlayback as well.
        return videoView.getVideoSurfaceView();
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public void pause() {
        if (player == null) {
            Log.e("a", "Can't pause in stopped state");

            return;
        }

        // Playback stops but the player and its position are kept, so start can resume it.
        player.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int time) {
        if (player == null) {
            return;
        }

        // The int time is passed on as milliseconds and widened to long; nothing happens before
        // start.
        player.seekTo(time);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        videoUri = uri;
    }

    @Override
    public void setViewAspectRatio(float ratio) {
        // stored and checked in start()
        aspectRatio = ratio;
    }

    @Override
    public void setVisibility(int visibility) {
        // Unlike the playback methods, this does not depend on the player, so it works before
        // start.
        videoView.setVisibility(visibility);
    }

    /**
     * A second call does not rebuild the player or reload videoUri. It only repeats
     * setPlayWhenReady(true).
     */
    @Override
    public void start() {
        // create the player
        if (player != null) {
            Log.e("a", "Already started");
            player.setPlayWhenReady(true);

            return;
        }

        try {
            // if the aspect ratio is set, start with the view filling its
            // parent and invisible.

            if (aspectRatio != 0) {
                // getLayoutParams is null for a view that has none; the exception that follows
                // would be caught below and reported as a start failure.
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(layoutParams);
                videoView.setVisibility(View.INVISIBLE);
            }

            // a builder may only be used once
            player = new SimpleExoPlayer.Builder(context).build();
            // Cleared for every new player, so after stopPlayback and start the prepared listener
            // fires again on the new player's first ready state.
            preparedReported = false;
            // Attaching the player to the view before prepare lets its video output go to the
            // view's surface from the start.
            videoView.setPlayer(player);
            videoView.setUseController(false);

            // A one-item list built from the current videoUri. Both listeners are added after the
            // list is set and before prepare().
            player.setMediaItems(Collections.<MediaItem>singletonList(MediaItem.fromUri(videoUri)), true);
            player.addListener(playerListener);
            player.addListener(silentListener);

            // Loading begins here; the first ready state then arrives through playerListener,
            // which reports prepared and starts playback.
            player.prepare();
        } catch (Exception error) {
            // If the exception comes after the player was built, player stays set, so a later
            // start only calls setPlayWhenReady on it.
            Log.e("a", "Failed to start playback: " + error.toString());

            if (errorListener != null) {
                errorListener.onError(null, 101, 0);
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (player == null) {
            Log.e("a", "Already stopped");

            return;
        }

        // After release the old player cannot be reused; clearing the field makes the getters fall
        // back to defaults and lets start build a fresh one.
        player.release();
        player = null;
    }

}
