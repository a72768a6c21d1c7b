/*
 * Stand-in for ExoPlayer's ListenerSet (its Event, which invoke() runs on one listener) (the library is not served here). Only the members the code names.
 */
package app.playback.util;

public final class Requester {
    public interface Action {
        void invoke(Object listener);
    }
}
