/*
 * Defers one of three state callbacks on an HttpClient for a stored event, with mode choosing
 * which callback runs.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

public final class SimpleAction implements Requester.Action {
    public final int mode;
    public final HttpClient.Event target;

    public SimpleAction(HttpClient.Event target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void invoke(Object obj) {
        // Mode 0 reports the state as loaded and mode 1 as restored. Any other value, including an
        // unknown mode, reports it as removed.
        switch (mode) {
            case 0: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onStateLoaded(this.target);
                return;
            }
            case 1: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onStateRestored(this.target);
                return;
            }
            default: {
                HttpClient httpClient = (HttpClient) obj;
                httpClient.onStateRemoved(this.target);
                return;
            }
        }
    }
}
