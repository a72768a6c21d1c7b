/*
 * Keeps a progress bar in step with a VideoPlayerControl using a self-rescheduling handler message
 * with what == 1. Each message updates the bar and, while not seeking but updating and playing,
 * queues the next one. show starts the loop and hide stops it, and ProgressSeekListener pauses it
 * during drags through the seeking flag. The bar's scale is fixed at 0 to 100.
 */
package app.poll;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.player.VideoPlayerControl;

public class PlaybackProgressController {
    public static final int defaultCode = 0;
    public final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            try {
                int position = updateProgress();
                if (!seeking && updating && mediaPlayer.isPlaying()) {
                    // The delay lines the next tick up with the next whole 100 ms of playback. For
                    // example, position 1234 gives a delay of 66, so the next update comes near
                    // 1300.
                    sendMessageDelayed(obtainMessage(1), 100 - (position % 100));
                }
            } catch (Exception e) {
                int code = defaultCode;
                e.toString();
            }
        }
    };

    public final ProgressBar progressBar;
    public VideoPlayerControl mediaPlayer;
    public boolean seeking = false;
    public boolean updating = false;

    public PlaybackProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(new ProgressSeekListener(this));
            }
            progressBar.setMax(100);
        }
    }

    public void hide() {
        progressBar.setVisibility(View.INVISIBLE);
        try {
            progressHandler.removeMessages(1);
        } catch (IllegalArgumentException e) {
        }
        updating = false;
    }

    /**
     * Returns 0 without touching the bar when there is no player or a drag is in progress. For
     * example, position 30000 with duration 120000 gives 3,000,000 / 120000 = 25. A zero duration
     * leaves the primary progress unchanged, but buffering is still shown.
     */
    public final int updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long progress = ((long) 100 * currentPosition) / duration;
                progressBar.setProgress((int) progress);
            }
            int percent = mediaPlayer.getBufferPercentage();
            progressBar.setSecondaryProgress(percent);
        }
        return currentPosition;
    }

    /**
     * show and hide use progressBar without a null check, unlike the constructor. The immediate
     * update runs only when the loop was not already active.
     */
    public void show() {
        progressBar.setVisibility(View.VISIBLE);
        if (!updating)
            updateProgress();
        updating = true;
        progressHandler.sendEmptyMessage(1);
    }
}
