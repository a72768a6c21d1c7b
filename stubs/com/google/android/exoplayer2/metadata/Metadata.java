// Stand-in for ExoPlayer 2.18's Metadata (com.google.android.exoplayer2.metadata.Metadata); ExoPlayer is not served
// here. Only the type is used.
package com.google.android.exoplayer2.metadata;

public class Metadata {
}
