/*
 * Stand-in for ExoPlayer's DefaultDrmSessionManager (its pending session release) (the library is not served here). Only the members the code names.
 */
package sessions;

public class SessionRegistry {
    public final java.util.Set<PendingRelease> pending = new java.util.HashSet<>();

    public static class PendingRelease {
        public boolean released;
        public ReleaseCallback callback;
        public Object sessionId;
        public SessionRegistry outer;
    }
}
