/*
 * Defers a position jump report to an HttpClient. invoke first sends the event with the int alone,
 * and then the detailed call with both positions and the same int.
 */
package app.playback.callbacks;

import app.playback.util.Requester;

import media.ListAdapterHolder;

public final class ThreeArgAction implements Requester.Action {
    public final HttpClient.Event target;
    public final int intValue;
    public final ListAdapterHolder.Position firstArg;
    public final ListAdapterHolder.Position secondArg;

    @Override
    public final void invoke(Object obj) {
        HttpClient httpClient = (HttpClient) obj;
        HttpClient.Event target = this.target;
        httpClient.onPositionJump(target, this.intValue);
        // Here the int comes last, after the two positions, while in the first call it follows the
        // event directly.
        httpClient.onPositionJumpDetails(target, this.firstArg, this.secondArg, this.intValue);
    }

    public ThreeArgAction(HttpClient.Event target, int intValue, ListAdapterHolder.Position firstArg,
            ListAdapterHolder.Position secondArg) {
        this.target = target;
        this.intValue = intValue;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
}
