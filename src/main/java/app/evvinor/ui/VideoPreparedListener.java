/*
 * Once the player is prepared, switches the video cell from its poster state to playback: the
 * overlays are hidden, the video is shown, and taps on the cell go to the fragment's video click
 * listener.
 */
package app.evvinor.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.pelvilor.manythingviewer.R;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoFragment fragment;

    public VideoPreparedListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        fragment.mediaCell.removeCallbacks(null);
        // This is the only place the cell's click listener is set; showPoster and pause clear it.
        fragment.mediaCell.setOnClickListener(fragment.videoClickListener);
        fragment.mediaCell.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
        fragment.mediaCell.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
        fragment.mediaCell.findViewById(R.id.videoView1).setVisibility(View.VISIBLE);
        fragment.mediaCell.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
        fragment.mediaCell.findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
    }
}
