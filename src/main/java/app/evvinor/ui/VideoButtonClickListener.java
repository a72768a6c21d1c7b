/*
 * Click handler shared by the video screen's pause and continue buttons, which picks its behavior
 * from the action code given at construction. Code 0 pauses the video, hides the cell's controls
 * and poster image and shows imageView2. Any other code, including the 1 the fragment uses, calls
 * the fragment's continue listener.
 */
package app.evvinor.ui;

import android.view.View;
import android.widget.VideoView;

import com.pelvilor.manythingviewer.R;

public final class VideoButtonClickListener implements View.OnClickListener {
    public final int action;

    public final VideoFragment fragment;

    public VideoButtonClickListener(VideoFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // click handler for the "pause" button
            case 0:
                // The cell's own click listener is cleared here and is set again only by
                // VideoPreparedListener.
                fragment.mediaCell.removeCallbacks(null);
                fragment.mediaCell.setOnClickListener(null);
                fragment.mediaCell.findViewById(R.id.buttonContainer).setVisibility(View.INVISIBLE);
                fragment.mediaCell.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
                fragment.mediaCell.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
                fragment.mediaCell.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
                VideoView videoView1 = fragment.mediaCell.findViewById(R.id.videoView1);
                if (videoView1.canPause()) {
                    videoView1.pause();
                }
                break;
            // click handler for the "Continue" button
            default:
                fragment.continueListener.onContinue();
        }
    }
}
