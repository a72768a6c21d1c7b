/*
 * Stand-in for ExoPlayer's DefaultDrmSessionManager release callback (the library is not served here). Only the members the code names.
 */
package sessions;

public interface ReleaseCallback {
    void onReleased(Object sessionId);
}
