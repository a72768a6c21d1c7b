// Stand-in for ExoPlayer 2.18's Timeline (com.google.android.exoplayer2.Timeline), the media timeline; ExoPlayer is
// not served here. Only the type is used.
package com.google.android.exoplayer2;

public class Timeline {
}
