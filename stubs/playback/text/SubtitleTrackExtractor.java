/*
 * Stand-in for ExoPlayer's SubtitleExtractor (the library is not served here). Only the members the code names.
 */
package playback.text;

public class SubtitleTrackExtractor implements playback.extractor.TrackExtractor {
    public SubtitleTrackExtractor(Object decoder, playback.core.TrackFormat format) {
    }
}
