/*
 * Plays a media URL in a zoomable view through ExoPlayer. open() builds a low-buffer player,
 * attaches it to the view, schedules a delayed check, registers two listeners and starts playback;
 * close() releases the player. The state field guards the pair: open sets 2 and refuses to run
 * while it is 2, and close sets 6 and does nothing when it already is 6. PlayerStateListener
 * writes lastState and lastStateChangeTime.
 */
package app.player;

import android.content.Context;

import app.media.MediaRequest;
import app.tasks.ReadyRunnable;

import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Log;

import java.util.Collections;

public class ExoPlayerController extends BasePlayerController {
    public SimpleExoPlayer exoPlayer;
    public long lastStateChangeTime;
    public int lastState;
    public final ZoomableExoPlayerView videoView;
    public final String tag = ExoPlayerController.class.getSimpleName();

    public ExoPlayerController(ZoomableExoPlayerView player) {
        this.videoView = player;
    }

    @Override
    public void open(MediaRequest request, final PlaybackCallback listener) {
        if (this.state == 2) {
            Log.w(this.tag, "Already opened!");
            return;
        }

        Context context = this.videoView.getContext();
        // The minimum buffer and both playback-start thresholds are 100 ms, and at most 15000 ms
        // is buffered. The allocator hands out 65536-byte segments and trims on reset.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 65536))
                .setBufferDurationsMs(100, 15000, 100, 100).build();
        SimpleExoPlayer player = this.exoPlayer = new SimpleExoPlayer.Builder(context).setLoadControl(loadControl).build();

        this.videoView.setPlayer(player);
        this.videoView.setUseController(false);

        // This is posted before prepare, so it runs on the view's thread one second after open,
        // whatever state playback has reached by then.
        this.videoView.postDelayed(new ReadyRunnable(this, listener, this.videoView, 3), 1000);
        MediaItem item = MediaItem.fromUri(request.url);

        player.setMediaItems(Collections.singletonList(item), true);

        SimpleExoPlayer player2 = this.exoPlayer;
        PlayerStateListener watcher = new PlayerStateListener(this, listener);
        player2.addListener(watcher);

        SimpleExoPlayer player3 = this.exoPlayer;
        NoOpPlayerListener noOp = new NoOpPlayerListener(this, listener);
        player3.addListener(noOp);

        this.exoPlayer.setPlayWhenReady(true);
        // The player runs at 1.2 times real-time speed with normal pitch. Because setPlayWhenReady
        // is already true, playback starts as soon as prepare has buffered enough.
        this.exoPlayer.setPlaybackParameters(new PlaybackParameters(1.2f, 1.0f));
        this.exoPlayer.prepare();
        this.state = 2;
    }

    @Override
    public void close() {
        if (this.state == 6) {
            Log.w(this.tag, "Already closed!");
        } else {
            this.exoPlayer.release();
            this.exoPlayer = null;

            this.state = 6;
        }
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void setVisibility(int i) {
        this.videoView.setVisibility(i);
    }

    @Override
    public boolean isReady() {
        // This reports ready unconditionally, even when no player is open; the FFmpeg controller
        // passes the value through.
        return true;
    }
}
