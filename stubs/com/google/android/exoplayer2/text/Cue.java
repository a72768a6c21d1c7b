// Stand-in for ExoPlayer 2.18's Cue (com.google.android.exoplayer2.text.Cue); ExoPlayer is not served
// here. Only the type is used.
package com.google.android.exoplayer2.text;

public class Cue {
}
