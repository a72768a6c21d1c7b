/*
 * Stand-in for DataTransport's SynchronizationGuard (the library is not served here). Only the members the code names.
 */
package transport.guard;

public interface SyncGuard {
    interface GuardedWork {
        Object execute();
    }
}
