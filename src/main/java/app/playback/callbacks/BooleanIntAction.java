/*
 * Keeps an event, a flag and an int for deferred delivery by a Requester. invoke casts the given
 * object to HttpClient and passes all three values to onPlayFlagChanged in one call.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class BooleanIntAction implements Requester.Action {
    public final HttpClient.Event target;
    public final boolean enabled;
    public final int intValue;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        httpClient.onPlayFlagChanged(this.target, this.enabled, this.intValue);
    }

    public BooleanIntAction(HttpClient.Event target, boolean enabled, int intValue) {
        this.target = target;
        this.enabled = enabled;
        this.intValue = intValue;
    }
}
