// Stand-in for ExoPlayer 2.18's VideoSize (com.google.android.exoplayer2.video.VideoSize); ExoPlayer is not served
// here. Only the type is used.
package com.google.android.exoplayer2.video;

public class VideoSize {
}
