/*
 * Declares a video player surface shaped like the platform MediaPlayer. Callers query position,
 * duration and buffering, control playback from a URI, adjust aspect ratio and visibility, and
 * register completion, error and prepared listeners.
 */
package app.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

public interface VideoPlayerControl {
    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    View getVideoSurfaceView();

    boolean isPlaying();

    void pause();

    void seekTo(int i);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    void setViewAspectRatio(float f);

    void setVideoURI(Uri uri);

    void setVisibility(int i);

    void start();

    void stopPlayback();
}
