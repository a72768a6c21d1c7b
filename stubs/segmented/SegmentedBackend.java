/*
 * Stand-in for ExoPlayer's FragmentedMp4Extractor (the library is not served here). Only the members the code names.
 */
package segmented;

public class SegmentedBackend implements backends.Backend {
    public SegmentedBackend(int flags, Object timestampAdjuster, Object sideloadedTrack, java.util.List closedCaptionFormats) {
    }
}
