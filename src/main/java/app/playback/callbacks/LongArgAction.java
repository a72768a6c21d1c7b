/*
 * Stores an event and a long so that a Requester can later pass both to an HttpClient listener's
 * onTimeUpdate in a single call.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class LongArgAction implements Requester.Action {
    public final HttpClient.Event target;
    public final long longValue;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        httpClient.onTimeUpdate(this.target, this.longValue);
    }

    public LongArgAction(HttpClient.Event target, long longValue) {
        this.target = target;
        this.longValue = longValue;
    }
}
