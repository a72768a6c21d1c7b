package app.ui;

import app.poll.VideoCacheServer;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;

/**
 * Ties a cache server to the event screen whose playback it serves.
 */
public class CacheHost implements VideoCacheServer.StreamListener {
    public final ActivityEventFlow owner;

    public CacheHost(ActivityEventFlow owner) {
        this.owner = owner;
    }
}
