/*
 * Stand-in for DataTransport's PersistedEvent (the library is not served here). Only the members the code names.
 */
package events;

public class EventRecord {
    public final long id;
    public final transport.EventContext context;
    public final transport.EventData event;

    public EventRecord(long id, transport.EventContext context, transport.EventData event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }

    public long getId() {
        return id;
    }

    public transport.EventContext getContext() {
        return context;
    }

    public transport.EventData getEvent() {
        return event;
    }
}
