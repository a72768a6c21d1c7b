/*
 * Contract for player controllers that lets one controller wrap another, as the FFmpeg relay
 * controller wraps its player.
 */
package app.player;

import app.media.MediaRequest;

public interface StreamPlayer {
    boolean isReady();

    int getState();

    void open(MediaRequest request, PlaybackCallback listener);

    void close();

    void setListener(PlayerErrorReporter reporter);

    void setVisibility(int visibility);

    void release();
}
