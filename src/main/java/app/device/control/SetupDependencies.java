/*
 * Bundles four collaborators fixed at construction: an executor, an event cache, a setup state
 * listener and a session store. EventRelay's dispatchAll reads records from the cache and passes
 * them to the listener.
 */
package app.device.control;

import java.util.concurrent.Executor;

import app.cache.events.EventCache;
import app.session.SessionStore;

public class SetupDependencies {
    public final EventCache client;
    public final Executor executor;
    public final SessionStore session;
    public final SetupStateListener store;

    public SetupDependencies(Executor executor, EventCache eventCache, SetupStateListener setupStateListener, SessionStore sessionStore) {
        this.executor = executor;
        this.client = eventCache;
        this.store = setupStateListener;
        this.session = sessionStore;
    }
}
