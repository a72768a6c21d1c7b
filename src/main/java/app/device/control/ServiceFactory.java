/*
 * Builds a new RemoveTextClickSpan uploader on each get call. It pulls one value from each of nine
 * injected providers: context, backend lookup, pending event store, upload scheduler, executor,
 * sync guard, two time sources and a health metrics store. The providers are fixed at
 * construction, and every call asks each of them again.
 */
package app.device.control;

import android.content.Context;

import inject.InstanceProvider;

import java.util.concurrent.Executor;

import transport.backend.BackendLookup;
import transport.guard.SyncGuard;
import transport.store.HealthMetricsStore;
import transport.store.PendingEventStore;
import transport.time.TimeSource;

/**
 * Implements the raw InstanceProvider, so get returns Object, and callers must cast the result to
 * the uploader type.
 */
public final class ServiceFactory implements InstanceProvider {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<BackendLookup> settingsProvider;
    public final InstanceProvider<PendingEventStore> sessionProvider;
    public final InstanceProvider<UploadScheduler> repositoryProvider;
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<SyncGuard> clientProvider;
    /**
     * Both time-source providers share one type. The first is passed as the uploader's first clock
     * and the next one as its second, so swapping them compiles but changes which clock is used
     * where.
     */
    public final InstanceProvider<TimeSource> diskCacheProvider;
    public final InstanceProvider<TimeSource> httpCacheProvider;
    public final InstanceProvider<HealthMetricsStore> responseCacheProvider;

    public ServiceFactory(InstanceProvider<Context> contextProvider, InstanceProvider<BackendLookup> settingsProvider, InstanceProvider<PendingEventStore> sessionProvider, InstanceProvider<UploadScheduler> repositoryProvider, InstanceProvider<Executor> executorProvider, InstanceProvider<SyncGuard> clientProvider, InstanceProvider<TimeSource> diskCacheProvider, InstanceProvider<TimeSource> httpCacheProvider, InstanceProvider<HealthMetricsStore> responseCacheProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.sessionProvider = sessionProvider;
        this.repositoryProvider = repositoryProvider;
        this.executorProvider = executorProvider;
        this.clientProvider = clientProvider;
        this.diskCacheProvider = diskCacheProvider;
        this.httpCacheProvider = httpCacheProvider;
        this.responseCacheProvider = responseCacheProvider;
    }

    @Override
    public Object get() {
        // All nine providers are queried in field order before construction. If any one throws, no
        // uploader is built.
        Context context = this.contextProvider.get();
        BackendLookup backendLookup = this.settingsProvider.get();
        PendingEventStore eventStore = this.sessionProvider.get();
        UploadScheduler scheduler = this.repositoryProvider.get();
        Executor executor = this.executorProvider.get();
        SyncGuard guard = this.clientProvider.get();
        TimeSource clock = this.diskCacheProvider.get();
        TimeSource secondClock = this.httpCacheProvider.get();
        HealthMetricsStore metricsStore = this.responseCacheProvider.get();
        // The argument order must match the uploader constructor's parameter order, especially for
        // the two TimeSource values.
        RemoveTextClickSpan uploader = new RemoveTextClickSpan(context, backendLookup, eventStore, scheduler, executor, guard, clock, secondClock, metricsStore);

        return uploader;
    }
}
