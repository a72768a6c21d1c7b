/*
 * Stand-in for ExoPlayer's Mp4Extractor (the library is not served here). Only the members the code names.
 */
package streams;

public class StreamBackend implements backends.Backend {
    public StreamBackend(int flags) {
    }
}
