package app.player;

/**
 * Told about the playback that a StreamPlayer was opened for; CoverFlowStreamListener is the
 * stream screen's kind.
 */
public interface PlaybackCallback {
}
