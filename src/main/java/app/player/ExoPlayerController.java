package app.player;

import android.content.Context;

import app.media.MediaRequest;
import app.tasks.ReadyRunnable;

import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

import java.util.Collections;

import s3.n_2;

import t3.o_2;

import media.j1_2;
import media.r_2;
import media.u1_2;
import media.v_2;
import media.w0_2;

public class ExoPlayerController extends BasePlayerController {
    public u1_2 exoPlayer;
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
            o_2.g(this.tag, "Already opened!");
            return;
        }

        Context context = this.videoView.getContext();
        v_2 builder = new v_2(context);
        z1.k_2.j(100, 0, "bufferForPlaybackMs", "0");
        z1.k_2.j(100, 0, "bufferForPlaybackAfterRebufferMs", "0");
        z1.k_2.j(100, 100, "minBufferMs", "bufferForPlaybackMs");
        z1.k_2.j(100, 100, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        z1.k_2.j(15000, 100, "maxBufferMs", "minBufferMs");

        z1.k_2 loadControl = new z1.k_2(new n_2(true, 65536), 100, 15000, 100, 100, -1, false, 0, false);
        t3.a_2.e(!builder.s);
        builder.f = new r_2(loadControl, 0);
        t3.a_2.e(!builder.s);
        builder.s = true;
        u1_2 player = this.exoPlayer = new u1_2(builder);

        this.videoView.setPlayer(player);
        this.videoView.setUseController(false);

        this.videoView.postDelayed(new ReadyRunnable(this, listener, this.videoView, 3), 1000);
        w0_2 item = w0_2.d(request.url);

        player.b0(Collections.singletonList(item), true);

        u1_2 player2 = this.exoPlayer;
        PlayerStateListener watcher = new PlayerStateListener(this, listener);
        player2.c.b();
        player2.b.x(watcher);

        u1_2 player3 = this.exoPlayer;
        NoOpPlayerListener noOp = new NoOpPlayerListener(this, listener);
        player3.c.b();
        player3.b.x(noOp);

        this.exoPlayer.c(true);
        this.exoPlayer.c0(new j1_2(1.2f, 1.0f));
        this.exoPlayer.b();
        this.state = 2;
    }

    @Override
    public void close() {
        if (this.state == 6) {
            o_2.g(this.tag, "Already closed!");
        } else {
            this.exoPlayer.a0();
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
        return true;
    }
}
