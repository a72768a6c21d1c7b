/*
 * Stand-in for ExoPlayer's AnalyticsListener (its EventTime and Events) (the library is not served here). Only the members the code names.
 */
package handlers;

public interface PlaybackEventListener {
    class EventMoment {
    }

    class EventSet {
        public EventSet(playback.util.EventFlags flags, java.util.Map eventTimes) {
        }
    }

    void onEventsReported(playback.core.PlayerController player, EventSet events);

    void onCountersEnabled(EventMoment eventTime, playback.decoder.DecoderStats stats);

    void onTrackCountersEnabled(EventMoment eventTime, int trackType, playback.decoder.DecoderStats stats);

    void onPlaybackSettingsChanged(EventMoment eventTime, playback.core.PlaybackSettings settings);

    void onCommandSetChanged(EventMoment eventTime, playback.core.PlayerController.CommandSet commands);

    void onCaptions(EventMoment eventTime, playback.text.CaptionGroup captions);
}
