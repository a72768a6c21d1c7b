/*
 * Stand-in for DataTransport's EventStore (its active contexts) (the library is not served here). Only the members the code names.
 */
package app.cache.events;

public interface EventCache {
    Iterable<app.setup.state.SetupRecord> getAll();
}
