/*
 * Defers a decoder-enabled notice to an HttpClient listener. kind picks which decoder is reported,
 * and each branch calls a decoder-specific callback and then the generic onDecoderEnabled with
 * that decoder's number.
 */
package app.playback.callbacks;

import app.playback.decoder.DecoderStats;
import app.playback.util.Requester;

public final class IntEntityAction implements Requester.Action {
    public final int kind;
    public final HttpClient.Event target;
    public final DecoderStats entity;

    public IntEntityAction(HttpClient.Event target, DecoderStats entity, int kind) {
        this.kind = kind;
        this.target = target;
        this.entity = entity;
    }

    @Override
    public final void invoke(Object obj) {
        // Kind 0 reports decoder 1. Any other value, not only 1, reports decoder 2.
        switch (kind) {
            case 0: {
                HttpClient httpClient = (HttpClient) obj;
                HttpClient.Event target = this.target;
                DecoderStats entity = this.entity;
                httpClient.onFirstDecoderEnabled(target, entity);
                // The generic call comes after the specific one and receives the same stats
                // object.
                httpClient.onDecoderEnabled(target, 1, entity);
                return;
            }
            default: {
                HttpClient httpClient = (HttpClient) obj;
                HttpClient.Event target = this.target;
                DecoderStats entity = this.entity;
                httpClient.onSecondDecoderEnabled(target, entity);
                httpClient.onDecoderEnabled(target, 2, entity);
                return;
            }
        }
    }
}
