// Stand-in for ExoPlayer 2.18's TrackSelectionParameters (com.google.android.exoplayer2.trackselection.TrackSelectionParameters); ExoPlayer is not served
// here. Only the type is used.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionParameters {
}
