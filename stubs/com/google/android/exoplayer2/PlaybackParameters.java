// Stand-in for ExoPlayer 2.18's PlaybackParameters (com.google.android.exoplayer2.PlaybackParameters);
// ExoPlayer is not served here.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
