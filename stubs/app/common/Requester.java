/*
 * Stand-in for ExoPlayer's ListenerSet (its Event) (the library is not served here). Only the members the code names.
 */
package app.common;

public final class Requester {
    public interface Listener {
        void dispatchToHandler(Object listener);
    }
}
