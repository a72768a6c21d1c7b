/*
 * Stand-in for DataTransport's AutoValue_TransportContext (the library is not served here). Only the members the code names.
 */
package transport;

public final class TransportContextImpl extends TransportContext {
    @Override
    public String getBackendName() {
        return null;
    }

    @Override
    public Object getPriority() {
        return null;
    }

    public static final class Builder extends TransportContext.Builder {
        public String backendName;
        public Object priority;
        public byte[] extras;

        @Override
        public TransportContext.Builder setBackendName(String name) {
            this.backendName = name;
            return this;
        }

        @Override
        public TransportContext.Builder setPriority(Object priority) {
            this.priority = priority;
            return this;
        }

        @Override
        public TransportContext build() {
            return new TransportContextImpl();
        }
    }
}
