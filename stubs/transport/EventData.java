/*
 * Stand-in for DataTransport's EventInternal (the library is not served here). Only the members the code names.
 */
package transport;

public class EventData {
    public Builder toBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder addMetadata(String name, String value) {
            return this;
        }

        public EventData build() {
            return new EventData();
        }
    }
}
