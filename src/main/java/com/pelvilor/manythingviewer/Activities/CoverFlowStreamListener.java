package com.pelvilor.manythingviewer.Activities;

import app.player.PlaybackCallback;

/**
 * The stream screen's playback callback. States: 0 the player is ready, 2 the stream relay failed,
 * 3 playback or the relay ended.
 */
public interface CoverFlowStreamListener extends PlaybackCallback {
    void onPlaybackState(int state);
}
