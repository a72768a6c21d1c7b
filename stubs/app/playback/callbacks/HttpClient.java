/*
 * Stand-in for ExoPlayer's AnalyticsListener and its EventTime (Event) (the library is not served here). Only the members the code names.
 */
package app.playback.callbacks;

public interface HttpClient {
    final class Event {
    }

    void onStateChanged(Event event, media.MediaState state);

    void onStateUpdated(Event event, media.MediaState state);

    void onMetadataChanged(Event event, media.MediaMetadata metadata);

    void onFirstDecoderReleased(Event event, String name);

    void onSecondDecoderReleased(Event event, String name);

    void onSecondDecoderDisabled(Event event, app.playback.decoder.DecoderStats stats);

    void onDecoderDisabled(Event event, int index, app.playback.decoder.DecoderStats stats);

    void onFlagChanged(Event event, boolean enabled);

    void onEntryChanged(Event event, media.MediaEntry entry, int index);

    void onBusyChanged(Event event, boolean busy);

    void onBusyStateChanged(Event event, boolean busy);

    void onPlayFlagChanged(Event event, boolean playWhenReady, int reason);

    void onTimeUpdate(Event event, long value);

    void onTimeCount(Event event, long value, int count);

    void onItemRendered(Event event, Object item, long renderTimeMs);

    void onSeekStarted(Event event);

    void onSeekFinished(Event event);

    void onStateLoaded(Event event);

    void onStateRestored(Event event);

    void onStateRemoved(Event event);

    void onLoadError(Event event, app.playback.source.LoadInfo loadInfo, app.playback.source.LoadData loadData, java.io.IOException error, boolean wasCanceled);

    void onFirstDecoderEnabled(Event event, app.playback.decoder.DecoderStats stats);

    void onSecondDecoderEnabled(Event event, app.playback.decoder.DecoderStats stats);

    void onDecoderEnabled(Event event, int index, app.playback.decoder.DecoderStats stats);

    void onPositionJump(Event event, int reason);

    void onPositionJumpDetails(Event event, media.ListAdapterHolder.Position oldPosition, media.ListAdapterHolder.Position newPosition, int reason);

    void onFirstDecoderReady(Event event, String name, long initializedTimestampMs);

    void onFirstDecoderReadyTimed(Event event, String name, long initializedTimestampMs, long initializationDurationMs);

    void onSecondDecoderReady(Event event, String name, long initializedTimestampMs);

    void onSecondDecoderReadyTimed(Event event, String name, long initializedTimestampMs, long initializationDurationMs);

    void onDecoderReady(Event event, int index, String name, long initializedTimestampMs);
}
