/*
 * Stand-in for ExoPlayer's MediaMetadata.CREATOR as R8 merged it (the library is not served here). Only the members the code names.
 */
package media;

public class MetadataCreators {
    public Object fromBundle(android.os.Bundle bundle) {
        return null;
    }
}
