/*
 * Stand-in for ExoPlayer's DrmSessionEventListener.EventDispatcher entry (the library is not served here). Only the members the code names.
 */
package app.playback.callbacks;

public interface PlaybackHandler {
    interface Callback {
    }

    void handle(Callback callback);
}
