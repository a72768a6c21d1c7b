/*
 * Stand-in for ExoPlayer's ListenerSet (its Event) (the library is not served here). Only the members the code names.
 */
package playback.util;

public class ListenerRegistry {
    public interface Notification {
        void invoke(Object listener);
    }

    public interface FlushNotification {
        void invoke(Object listener, playback.util.EventFlags flags);
    }
}
