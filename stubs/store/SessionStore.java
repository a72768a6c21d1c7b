/*
 * Stand-in for DataTransport's SynchronizationGuard (its CriticalSection) (the library is not served here). Only the members the code names.
 */
package store;

public interface SessionStore {
    interface Section {
        Object call();
    }
}
