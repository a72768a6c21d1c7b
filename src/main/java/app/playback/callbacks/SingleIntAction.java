/*
 * Defers a seek notification for an event to an HttpClient listener. kind is fixed at construction
 * and decides whether the start or the end of the seek is reported.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class SingleIntAction implements Requester.Action {
    public final int kind;
    public final HttpClient.Event target;

    public SingleIntAction(HttpClient.Event target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void invoke(Object obj) {
        // Kind 0 signals that the seek started, and every other value signals that it finished.
        switch (kind) {
            case 0: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onSeekStarted(this.target);
                return;
            }
            default: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onSeekFinished(this.target);
                return;
            }
        }
    }
}
