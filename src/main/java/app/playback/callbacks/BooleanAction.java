/*
 * Holds an event and a boolean so a Requester can deliver them to an HttpClient listener later.
 * invoke casts its argument to HttpClient and passes the pair to two busy callbacks.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class BooleanAction implements Requester.Action {
    public final HttpClient.Event target;
    public final boolean enabled;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        HttpClient.Event target = this.target;
        boolean enabled = this.enabled;
        // onBusyChanged runs before onBusyStateChanged, and both receive the same event and flag.
        httpClient.onBusyChanged(target, enabled);
        httpClient.onBusyStateChanged(target, enabled);
    }

    public BooleanAction(HttpClient.Event target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }
}
