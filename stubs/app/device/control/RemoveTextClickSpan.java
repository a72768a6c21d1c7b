/*
 * Stand-in for DataTransport's Uploader (the library is not served here). Only the members the code names.
 */
package app.device.control;

public class RemoveTextClickSpan {
    public RemoveTextClickSpan(android.content.Context context, transport.backend.BackendLookup backendRegistry, transport.store.PendingEventStore eventStore, UploadScheduler workScheduler, java.util.concurrent.Executor executor, transport.guard.SyncGuard guard, transport.time.TimeSource clock, transport.time.TimeSource uptimeClock, transport.store.HealthMetricsStore clientHealthMetricsStore) {
    }

    public final Store eventStore = new Store();
    public final Store loader = eventStore;
    public final Sink sink = new Sink();

    public static class Store {
        public Object loadEvents(Object context) {
            return java.util.Collections.emptyList();
        }

        public void markSent(Iterable events) {
        }
    }

    public static class Sink {
        public void reset() {
        }

        public void recordDropped(int count, metrics.DropReport.Reason reason, String logSource) {
        }
    }
}
