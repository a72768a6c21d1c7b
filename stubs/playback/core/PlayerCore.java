/*
 * Stand-in for ExoPlayer's ExoPlayerImplInternal (its playback-info update listener) (the library is not served here). Only the members the code names.
 */
package playback.core;

public class PlayerCore {
    public interface UpdateListener {
    }
}
