/*
 * Stand-in for DataTransport's EventStore (the library is not served here). Only the members the code names.
 */
package transport.store;

public interface PendingEventStore {
    int purgeExpired();
}
