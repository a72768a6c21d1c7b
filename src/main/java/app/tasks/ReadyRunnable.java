package app.tasks;

import android.view.View;

import app.player.ExoPlayerController;
import app.player.PlaybackCallback;

import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;

/**
 * Posted on the player's view when ExoPlayerController opens a stream (kind 3): the view is shown
 * once the player has reported ready, and until then the check is repeated every second while the
 * controller stays open.
 */
public class ReadyRunnable implements Runnable {
    public final ExoPlayerController controller;
    public final PlaybackCallback listener;
    public final ZoomableExoPlayerView view;
    public final int kind;

    public ReadyRunnable(ExoPlayerController controller, PlaybackCallback listener, ZoomableExoPlayerView view, int kind) {
        this.controller = controller;
        this.listener = listener;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (controller.state != 2) {
            return;
        }
        if (controller.lastState == 3) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.postDelayed(this, 1000);
        }
    }
}
