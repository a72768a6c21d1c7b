/*
 * Defers the ready notice for decoder 1 to an HttpClient. invoke calls the specific ready
 * callback, then its timed variant, and last the generic onDecoderReady with number 1 and the
 * start time.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class StringTimeAction implements Requester.Action {
    public final HttpClient.Event target;
    public final String text;
    public final long startTime;
    public final long endTime;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        HttpClient.Event target = this.target;
        String text = this.text;
        long startTime = this.startTime;
        long endTime = this.endTime;
        httpClient.onFirstDecoderReady(target, text, startTime);
        // The timed call takes endTime before startTime, the reverse of the field order.
        httpClient.onFirstDecoderReadyTimed(target, text, endTime, startTime);
        httpClient.onDecoderReady(target, 1, text, startTime);
    }

    public StringTimeAction(HttpClient.Event target, String text, long startTime, long endTime) {
        this.target = target;
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
