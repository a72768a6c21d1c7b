// Stand-in for ExoPlayer 2.18's SimpleExoPlayer (com.google.android.exoplayer2.SimpleExoPlayer);
// ExoPlayer is not served here. It has no renderers: it keeps the items, listeners and settings it
// is given, and a prepared player stays buffering, so it never becomes ready or plays.
package com.google.android.exoplayer2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /** An unknown time, as ExoPlayer's C.TIME_UNSET. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final class Builder {
        private final Context context;
        private LoadControl loadControl;
        private boolean buildCalled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            if (buildCalled) {
                throw new IllegalStateException();
            }
            this.loadControl = loadControl;
            return this;
        }

        public SimpleExoPlayer build() {
            if (buildCalled) {
                throw new IllegalStateException();
            }
            buildCalled = true;
            return new SimpleExoPlayer(this);
        }
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private final LoadControl loadControl;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;

    protected SimpleExoPlayer(Builder builder) {
        loadControl = builder.loadControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaItems(List<MediaItem> items, boolean resetPosition) {
        mediaItems.clear();
        mediaItems.addAll(items);
        if (resetPosition) {
            positionMs = 0;
        }
    }

    public void prepare() {
        if (playbackState == STATE_IDLE) {
            playbackState = mediaItems.isEmpty() ? STATE_ENDED : STATE_BUFFERING;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public long getBufferedPosition() {
        return positionMs;
    }

    /** Unknown (TIME_UNSET), since nothing is loaded. */
    public long getDuration() {
        return TIME_UNSET;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
    }

    public void release() {
        listeners.clear();
        playbackState = STATE_IDLE;
    }
}
