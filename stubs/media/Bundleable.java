/*
 * Stand-in for ExoPlayer's Bundleable (the library is not served here). Only the members the code names.
 */
package media;

public interface Bundleable {
    interface Creator {
        Bundleable fromBundle(android.os.Bundle bundle);
    }
}
