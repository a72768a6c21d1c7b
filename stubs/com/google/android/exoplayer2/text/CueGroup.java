// Stand-in for ExoPlayer 2.18's CueGroup (com.google.android.exoplayer2.text.CueGroup); ExoPlayer is not served
// here. Only the type is used.
package com.google.android.exoplayer2.text;

public class CueGroup {
}
