// Stand-in for ExoPlayer 2.18's Tracks (com.google.android.exoplayer2.Tracks), the tracks of the playing media; ExoPlayer is
// not served here. Only the type is used.
package com.google.android.exoplayer2;

public class Tracks {
}
