/*
 * Stand-in for ExoPlayer's ExtractorsFactory (the library is not served here). Only the members the code names.
 */
package playback.extractor;

public interface ExtractorSource {
    TrackExtractor[] buildExtractors();
}
