/*
 * Keeps an event, a long and an int for deferred delivery. invoke casts its argument to HttpClient
 * and forwards all three values, in field order, to onTimeCount.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class LongIntArgAction implements Requester.Action {
    public final HttpClient.Event target;
    public final long longValue;
    public final int intValue;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        httpClient.onTimeCount(this.target, this.longValue, this.intValue);
    }

    public LongIntArgAction(HttpClient.Event target, long longValue, int intValue) {
        this.target = target;
        this.longValue = longValue;
        this.intValue = intValue;
    }
}
