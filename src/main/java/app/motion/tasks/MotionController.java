/*
 * Holds the preferences, listener and handler that a MotionState is built from, and creates the
 * first state. setMask posts the change to the handler, so it runs in order with other work posted
 * there. Without a handler, the mask is dropped.
 */
package app.motion.tasks;

import android.content.SharedPreferences;
import android.os.Handler;

public class MotionController {
    public SharedPreferences prefs;
    public AlertListener listener;
    public MotionState detector = null;
    public Handler handler;

    public MotionController(SharedPreferences prefs, AlertListener listener, Handler handler) {
        this.prefs = prefs;
        this.listener = listener;
        this.handler = handler;
        this.detector = new MotionState(this.prefs, this.listener);
    }

    public void setMask(final boolean[][] mask) {
        Runnable motionSetMask = new Runnable() {
            public void run() {
                // The check runs when the task executes, because the state may have been replaced
                // by then.
                if (MotionController.this.detector != null) {
                    MotionController.this.detector.mask = mask;
                }
            }
        };
        if (this.handler != null) {
            this.handler.post(motionSetMask);
        }
    }
}
