/*
 * Connects SeekBar drags to the controller. Touching the bar pauses the update loop by setting
 * seeking and removing queued messages. User moves seek the player in proportion to the bar, and
 * releasing the bar restarts the loop.
 */
package app.poll;

import android.widget.SeekBar;

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlaybackProgressController controller;

    public ProgressSeekListener(PlaybackProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        controller.seeking = false;
        controller.updateProgress();
        controller.show();
        controller.progressHandler.sendEmptyMessage(1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        controller.show();
        controller.seeking = true;
        controller.progressHandler.removeMessages(1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        if (!fromuser)  // Ignore programmatic changes.
            return;
        if (controller.mediaPlayer != null) {
            // Maps the 0 to 100 bar value onto the duration. For example, 40 with a duration of
            // 90000 ms seeks to 36000. The long avoids overflow before the division.
            long newPosition = ((long) controller.mediaPlayer.getDuration() * progress) / 100;
            controller.mediaPlayer.seekTo((int) newPosition);
        }
    }
}
