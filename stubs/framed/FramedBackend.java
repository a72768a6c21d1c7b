/*
 * Stand-in for ExoPlayer's FLV/frame extractor (the library is not served here). Only the members the code names.
 */
package framed;

public class FramedBackend implements backends.Backend {
    public FramedBackend(int flags) {
    }
}
