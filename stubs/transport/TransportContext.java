/*
 * Stand-in for DataTransport's TransportContext (the library is not served here). Only the members the code names.
 */
package transport;

public abstract class TransportContext {
    public abstract String getBackendName();

    public abstract Object getPriority();

    public static Builder builder() {
        return new TransportContextImpl.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setBackendName(String name);

        public abstract Builder setPriority(Object priority);

        public abstract TransportContext build();
    }
}
