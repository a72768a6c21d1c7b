package com.pelvilor.manythingviewer.Classes.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.player.VideoPlayerControl;

import g3.d_2;

import java.util.Collections;
import java.util.List;

import t3.e0_2;
import t3.o_2;

import u3.s_2;

import media.a2_2;
import media.h1_2;
import media.j1_2;
import media.k1_2;
import media.n_2;
import media.u1_2;
import media.v_2;
import media.w0_2;
import media.x0_2;
import media.z1_2;

/**
 * Gives a u1_2 player the VideoPlayerControl interface, with MediaPlayer-style listeners. The
 * MediaPlayer argument handed to those listeners is always null.
 */
public class VideoPlayerWrapper implements VideoPlayerControl, ZoomableExoPlayerView.PlayerAdapter {
    //~ Instance fields ------------------------------------------------------------------------------------------------------------------------

    public final ZoomableExoPlayerView videoView;
    public final Context context;
    public Uri videoUri;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;

    /**
     * 0 means unset. start() changes the view's layout only when this is nonzero.
     */
    public float aspectRatio = 0;


    /**
     * Null until start() and again after stopPlayback(). Every method checks it before use.
     */
    public u1_2 player;

    public k1_2.d_2 playerListener = new k1_2.d_2() {
        @Override
        public void o0(boolean playWhenReady) {

        }

        @Override
        public void T(int state) {
            // 3 = ready, 4 = ended, 1 = idle
            if (state == 3) {
                // Ready is reported through the prepared listener. Then c(true) is called, the
                // same call start() makes on a player that already exists.
                if (preparedListener != null) preparedListener.onPrepared(null);
                if (player != null) player.c(true);
            } else if (state == 4) {
                if (completionListener != null) completionListener.onCompletion(null);
            } else if (state == 1) {
                // Idle is passed to the error listener with what = 1 and extra = 0, whenever it
                // arrives.
                if (errorListener != null) errorListener.onError(null, 1, 0);
            }
        }

        @Override
        public void K() {

        }

        @Override
        public void z(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void n0(int i, boolean playbackState) {

        }

        @Override
        public void y(int repeatMode) {

        }

        @Override
        public void a0(boolean shuffleModeEnabled) {

        }

        @Override
        public void d(r2.a_2 metadata) {

        }

        @Override
        public void k(List list) {

        }

        @Override
        public void J() {

        }

        @Override
        public void c0(int width, int height) {

        }

        @Override
        public void R(x0_2 playbackParametersCompat) {

        }

        @Override
        public void E(j1_2 error) {

        }

        @Override
        public void U(boolean isLoading, int bufferingState) {

        }

        @Override
        public void A(boolean b) {

        }

        @Override
        public void X(n_2 tracks) {

        }

        @Override
        public void i0(h1_2 error) {

        }

        @Override
        public void o(s_2 trackSelectionArray) {

        }

        @Override
        public void N(k1_2 player, k1_2.c_2 events) {

        }

        @Override
        public void C(z1_2 timeline, int reason) {

        }

        @Override
        public void B(int a) {

        }

        @Override
        public void F(w0_2 mediaItem, int reason) {

        }

        @Override
        public void M(h1_2 a) {

        }

        @Override
        public void l0(k1_2.e_2 a, k1_2.e_2 b, int c) {

        }

        @Override
        public void i(boolean isPlaying) {

        }

        @Override
        public void e0(a2_2 p) {

        }

        @Override
        public void q(d_2 allFormats) {

        }

        @Override
        public void G(int a) {

        }

        @Override
        public void H(k1_2.b_2 events) {

        }
    };

    /**
     * Every callback is empty. start() registers this after playerListener.
     */
    public k1_2.d_2 silentListener = new k1_2.d_2() {
        @Override
        public void o0(boolean playWhenReady) {

        }

        @Override
        public void T(int state) {

        }

        @Override
        public void K() {

        }

        @Override
        public void z(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void n0(int i, boolean playbackState) {

        }

        @Override
        public void y(int repeatMode) {

        }

        @Override
        public void a0(boolean shuffleModeEnabled) {

        }

        @Override
        public void d(r2.a_2 metadata) {

        }

        @Override
        public void k(List list) {

        }

        @Override
        public void J() {

        }

        @Override
        public void c0(int width, int height) {

        }

        @Override
        public void R(x0_2 playbackParametersCompat) {

        }

        @Override
        public void E(j1_2 error) {

        }

        @Override
        public void U(boolean isLoading, int bufferingState) {

        }

        @Override
        public void A(boolean b) {

        }

        @Override
        public void X(n_2 tracks) {

        }

        @Override
        public void i0(h1_2 error) {

        }

        @Override
        public void o(s_2 trackSelectionArray) {

        }

        @Override
        public void N(k1_2 player, k1_2.c_2 events) {

        }

        @Override
        public void C(z1_2 timeline, int reason) {

        }

        @Override
        public void B(int a) {

        }

        @Override
        public void F(w0_2 mediaItem, int reason) {

        }

        @Override
        public void M(h1_2 a) {

        }

        @Override
        public void l0(k1_2.e_2 a, k1_2.e_2 b, int c) {

        }

        @Override
        public void i(boolean isPlaying) {

        }

        @Override
        public void e0(a2_2 p) {

        }

        @Override
        public void q(d_2 allFormats) {

        }

        @Override
        public void G(int a) {

        }

        @Override
        public void H(k1_2.b_2 events) {

        }
    };


    //~ Constructors ---------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a wrapper around a ZoomableExoPlayerView.
     *
     * @param view the view to wrap
     */
    public VideoPlayerWrapper(ZoomableExoPlayerView view) {
        videoView = view;
        context = view.getContext();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int getBufferPercentage() {
        if (player == null) {
            return 0;
        }

        long position = player.Z();
        long duration = player.getDuration();
        // Stays 0 when either time is the unknown marker.
        int percentage = 0;
        // -9223372036854775807L marks an unknown time
        if (position != -9223372036854775807L && duration != -9223372036854775807L) {
            // A zero duration would divide by zero, so it counts as 100.
            if (duration == 0) {
                percentage = 100;
            } else {
                // Multiplying by 100L first keeps the integer result, so 30000 of 120000 gives 25
                // where position / duration alone gives 0.
                percentage = (int) (100L * position / duration);
            }
            percentage = e0_2.i(percentage, 0, 100);
        }
        return percentage;
    }

    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }

        // Narrowed to int to match the interface's return type.
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }

        return (int) player.getDuration();
    }

    @Override
    public View getVideoSurfaceView() {
        // videoView is final and set in the constructor, so it is null only if a null view was
        // passed.
        if (videoView == null) {
            return null;
        }

        return videoView.getVideoSurfaceView();
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }

        return player.isPlaying();
    }

    @Override
    public void pause() {
        if (player == null) {
            o_2.c("a", "Can't pause in stopped state");

            return;
        }

        player.c(false);
    }

    @Override
    public void seekTo(int time) {
        if (player == null) {
            return;
        }

        player.X(time);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Read only by start(). A new URI does not reach a player that already exists until it is
        // stopped and started again.
        videoUri = uri;
    }

    @Override
    public void setViewAspectRatio(float ratio) {
        // stored and checked in start()
        aspectRatio = ratio;
    }

    @Override
    public void setVisibility(int visibility) {
        // Not null-checked, unlike getVideoSurfaceView().
        videoView.setVisibility(visibility);
    }

    /**
     * A second call does not rebuild the player or reload videoUri. It only repeats c(true).
     */
    @Override
    public void start() {
        // create the player
        if (player != null) {
            o_2.c("a", "Already started");
            player.c(true);

            return;
        }

        try {
            // if the aspect ratio is set, start with the view filling its
            // parent and invisible.

            if (aspectRatio != 0) {
                // The view needs layout params here. Without them the NullPointerException lands
                // in the catch below as error 101.
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(layoutParams);
                // The view starts invisible. Nothing in this class makes it visible again.
                videoView.setVisibility(View.INVISIBLE);
            }


            // a builder may only be used once
            v_2 builder = new v_2(context);
            t3.a_2.e(!builder.s);
            builder.s = true;
            player = new u1_2(builder);
            videoView.setPlayer(player);
            videoView.setUseController(false);


            // A one-item list built from the current videoUri. Both listeners are added after the
            // list is set and before b().
            player.b0(Collections.<w0_2>singletonList(w0_2.c(videoUri)), true);
            player.x(playerListener);
            player.x(silentListener);

            player.b();
        } catch (Exception error) {
            // If the failure comes after the player is assigned, player stays non-null and the
            // next start() only takes the "Already started" path.
            o_2.c("a", "Failed to start playback: " + error.toString());

            if (errorListener != null) {
                // Every exception is reported as what = 101, extra = 0, with a null MediaPlayer.
                errorListener.onError(null, 101, 0);
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (player == null) {
            o_2.c("a", "Already stopped");

            return;
        }

        // Listeners, URI and aspect ratio are kept, so a later start() builds a fresh player with
        // them.
        player.a0();
        player = null;
    }

}
