// Stand-in for ExoPlayer 2.18's MediaMetadata (com.google.android.exoplayer2.MediaMetadata), the media's metadata; ExoPlayer is
// not served here. Only the type is used.
package com.google.android.exoplayer2;

public class MediaMetadata {
}
