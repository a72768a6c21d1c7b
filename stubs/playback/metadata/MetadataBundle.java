/*
 * Stand-in for ExoPlayer's Metadata (the library is not served here). Only the members the code names.
 */
package playback.metadata;

public class MetadataBundle {
}
