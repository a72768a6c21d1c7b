/*
 * Opens the video player with the config and callback given at construction, looking up the player
 * view the first time it is needed.
 */
package com.pelvilor.manythingviewer.Activities;

import com.pelvilor.manythingviewer.cctv.R;

import veg.mediaplayer.sdk.MediaPlayer;
import veg.mediaplayer.sdk.MediaPlayerConfig;

final class PlayerOpenRunnable implements Runnable {
  private final ActivityCoverFlowStream stream;
  final MediaPlayerConfig config;
  final MediaPlayer.MediaPlayerCallback callback;

  PlayerOpenRunnable(ActivityCoverFlowStream activity, MediaPlayerConfig playerConfig, MediaPlayer.MediaPlayerCallback cb) {
    stream = activity;
    config = playerConfig;
    callback = cb;
  }

  @Override
  public final void run() {
    // The lookup runs only while stream.player is null, and later runs reuse the cached player.
    // The layout must therefore hold a MediaPlayer view with id videoView1.
    if (stream.player == null)
      stream.player = (MediaPlayer) stream.findViewById(R.id.videoView1);

    stream.player.Open(config, callback);
  }
}
