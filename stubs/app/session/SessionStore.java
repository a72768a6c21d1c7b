/*
 * Stand-in for DataTransport's SynchronizationGuard (the library is not served here). Only the members the code names.
 */
package app.session;

public interface SessionStore {
    interface Listener {
    }
}
