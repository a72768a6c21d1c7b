/*
 * Stand-in for ExoPlayer's ListenerSet (its Event) (the library is not served here). Only the members the code names.
 */
package util;

public final class Requester {
    public interface Event {
        void complete(Object listener);
    }
}
