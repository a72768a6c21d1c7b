/*
 * Replaces the controller's MotionState with a fresh one built from the same preferences and
 * listener. It stops and disables the old detector first, then enables the new one, so baselines,
 * the frame count and alert flags all restart.
 */
package app.motion.tasks;

public class MotionReset implements Runnable {
    public final MotionController controller;

    public MotionReset(MotionController controller) {
        this.controller = controller;
    }

    public void run() {
        if (this.controller.detector != null) {
            this.controller.detector.detector.stop();
            this.controller.detector.detector.enabled = false;
        }
        this.controller.detector = new MotionState(this.controller.prefs, this.controller.listener);
        if (this.controller.detector != null) {
            this.controller.detector.detector.enabled = true;
        }
    }
}
