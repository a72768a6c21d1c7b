/*
 * Defers the ready notice for decoder 2 to an HttpClient. invoke calls the second decoder's ready
 * callback, then its timed variant, and last the generic onDecoderReady with number 2 and the
 * start time.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class StringTimeEndAction implements Requester.Action {
    public final HttpClient.Event target;
    public final String text;
    public final long startTime;
    public final long endTime;

    @Override
    public final void invoke(Object obj) {
        HttpClient.Event target = this.target;
        String text = this.text;
        long startTime = this.startTime;
        long endTime = this.endTime;
        HttpClient httpClient = (HttpClient) obj;
        httpClient.onSecondDecoderReady(target, text, startTime);
        // As with decoder 1, the timed call takes endTime ahead of startTime.
        httpClient.onSecondDecoderReadyTimed(target, text, endTime, startTime);
        httpClient.onDecoderReady(target, 2, text, startTime);
    }

    public StringTimeEndAction(HttpClient.Event target, String text, long startTime, long endTime) {
        this.target = target;
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
