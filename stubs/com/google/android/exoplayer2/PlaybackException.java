// Stand-in for ExoPlayer 2.18's PlaybackException (com.google.android.exoplayer2.PlaybackException), an error of playback; ExoPlayer is
// not served here. Only the type is used.
package com.google.android.exoplayer2;

public class PlaybackException {
}
