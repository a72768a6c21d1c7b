/*
 * Stand-in for ExoPlayer's ExtractorsFactory (the library is not served here). Only the members the code names.
 */
package backends;

public interface BackendFactory {
    Backend[] create(android.net.Uri uri, java.util.Map headers);
}
