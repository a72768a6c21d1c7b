/*
 * Stand-in for ExoPlayer's Extractor (the library is not served here). Only the members the code names.
 */
package playback.extractor;

public interface TrackExtractor {
}
