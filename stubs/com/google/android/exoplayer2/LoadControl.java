// Stand-in for ExoPlayer 2.18's LoadControl (com.google.android.exoplayer2.LoadControl); ExoPlayer
// is not served here.
package com.google.android.exoplayer2;

public interface LoadControl {
}
