/*
 * Touch handling for the clip view: a horizontal drag past 90 pixels slides to a neighbouring
 * clip, and each tap toggles the pause, replay and seek bar controls while a clip plays. Gesture
 * and control state lives in fields of the activity, and each release schedules a check that hides
 * the controls after 3 seconds without another release.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

public class ClipTouchListener implements View.OnTouchListener {
    // Activity owning the clip touch handling
    public final ActivityPublicClipFlow activity;

    public ClipTouchListener(ActivityPublicClipFlow activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // completed allows one slide per press; it is cleared after a slide, so a long
                // drag can't move through several clips.
                activity.completed = true;
                activity.touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activity.completed) {
                    // touchDownY holds the current x, not a y. Down at 100 and now at 200 gives
                    // 100, which passes the 90 threshold.
                    activity.touchDownY = event.getX();
                    // Swipe right
                    if (activity.touchDownY - activity.touchDownX > 90) {
                        int index = activity.findUserIndex();
                        int max = activity.currentDevice.streams.size() - 1;
                        // Slides only when a later stream exists; with 3 streams, index 2 doesn't
                        // slide.
                        if (index < max) {
                            ActivityPublicClipFlow.slideToClip(activity, 0);
                            activity.completed = false;
                            return true;
                        }
                    }

                    // Swipe left
                    if (activity.touchDownX - activity.touchDownY > 90) {
                        int index = activity.findUserIndex();
                        // A drag the other way never slides from the first clip.
                        if (index != 0) {
                            ActivityPublicClipFlow.slideToClip(activity, 1);
                            activity.completed = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                this.activity.touchDownTime = System.currentTimeMillis();
                try {
                    // touchMoved acts as the controls-shown flag: one tap shows them, the next
                    // hides them, and nothing changes while paused or not playing.
                    if (!activity.paused && activity.playing && !activity.touchMoved) {
                        activity.pauseButton.setVisibility(View.VISIBLE);
                        activity.replayButton.setVisibility(View.VISIBLE);

                        activity.seekBarController.show();
                        activity.touchMoved = true;
                    } else if (!activity.paused && activity.playing && activity.touchMoved) {
                        activity.pauseButton.setVisibility(View.GONE);
                        activity.replayButton.setVisibility(View.GONE);

                        activity.seekBarController.hide();
                        activity.touchMoved = false;
                    }
                } catch (Exception e) {
                    e.toString();
                }

                // Hide the controls again once 3 seconds pass without another touch
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long timeDelta = System.currentTimeMillis() - activity.touchDownTime;
                        // Each release posts its own check, and only the check that runs 3 seconds
                        // after the latest release hides anything. With releases at 0 and 2000 ms,
                        // the first check sees 1000 ms and does nothing; the second sees 3000 and
                        // hides.
                        if (timeDelta >= 3000) {
                            try {
                                activity.pauseButton.setVisibility(View.GONE);
                                activity.replayButton.setVisibility(View.GONE);
                                activity.touchMoved = false;

                                if (activity.videoView.isPlaying()) {
                                    activity.seekBarController.hide();
                                }
                            } catch (Exception e) {
                                e.toString();
                            }
                        }
                    }
                }, 3000);
                break;
        }
        // Every event is consumed, so the view's own touch handling doesn't run.
        return true;
    }
}
