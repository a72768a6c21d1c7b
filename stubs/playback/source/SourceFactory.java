/*
 * Stand-in for ExoPlayer's ProgressiveMediaSource.Factory (its extractors supplier) (the library is not served here). Only the members the code names.
 */
package playback.source;

public class SourceFactory {
    public interface ExtractorSupplier {
        playback.extractor.TrackExtractor[] buildExtractors(android.net.Uri uri, java.util.Map headers);
    }
}
