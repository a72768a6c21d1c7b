/*
 * Holds an event, an item of any type and a long so that a Requester can later report the item as
 * rendered. invoke forwards all three unchanged to HttpClient.onItemRendered.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class ObjectLongAction implements Requester.Action {
    public final HttpClient.Event target;
    public final Object item;
    public final long longValue;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        httpClient.onItemRendered(this.target, this.item, this.longValue);
    }

    public ObjectLongAction(HttpClient.Event target, Object item, long longValue) {
        this.target = target;
        this.item = item;
        this.longValue = longValue;
    }
}
