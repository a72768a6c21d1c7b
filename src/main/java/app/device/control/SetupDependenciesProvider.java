/*
 * Builds a new SetupDependencies on each get call from four injected providers, asking each
 * provider once per call, in the order executor, cache, listener, session. Holders share objects
 * only where the providers themselves return shared instances. The raw Provider type means callers
 * receive Object and must cast.
 */
package app.device.control;

import java.util.concurrent.Executor;

import app.cache.events.EventCache;
import javax.inject.Provider;
import app.session.SessionStore;

public final class SetupDependenciesProvider implements Provider {
    public final Provider<EventCache> clientProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<SessionStore> sessionProvider;
    public final Provider<SetupStateListener> storeProvider;

    public SetupDependenciesProvider(Provider<Executor> executorProvider, Provider<EventCache> clientProvider, Provider<SetupStateListener> storeProvider, Provider<SessionStore> sessionProvider) {
        this.executorProvider = executorProvider;
        this.clientProvider = clientProvider;
        this.storeProvider = storeProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public Object get() {
        return new SetupDependencies(this.executorProvider.get(), this.clientProvider.get(), this.storeProvider.get(), this.sessionProvider.get());
    }
}
