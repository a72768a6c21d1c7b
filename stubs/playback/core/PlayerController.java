/*
 * Stand-in for ExoPlayer's Player (its Listener) (the library is not served here). Only the members the code names.
 */
package playback.core;

public class PlayerController {
    public static class CommandSet {
    }

    public interface Listener {
        void onMetadata(playback.metadata.MetadataBundle metadata);
    }
}
