/*
 * Stand-in for ExoPlayer's DefaultExtractorsFactory (its UnsupportedExtractor) (the library is not served here). Only the members the code names.
 */
package playback.source;

public class Extractors {
    public static class UnsupportedExtractor implements playback.extractor.TrackExtractor {
        public UnsupportedExtractor(playback.core.TrackFormat format) {
        }
    }
}
