/*
 * Stand-in for ExoPlayer's MediaItem.RequestMetadata.CREATOR as R8 merged it (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public class ExtrasCreators {
    public static final ExtrasCreators EXTRAS = new ExtrasCreators();

    public Object fromBundle(android.os.Bundle bundle) {
        return null;
    }
}
