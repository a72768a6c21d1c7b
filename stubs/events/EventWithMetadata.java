/*
 * Stand-in for DataTransport's AutoValue_PersistedEvent (the library is not served here). Only the members the code names.
 */
package events;

public class EventWithMetadata extends EventRecord {
    public EventWithMetadata(long id, transport.EventContext context, transport.EventData event) {
        super(id, context, event);
    }
}
