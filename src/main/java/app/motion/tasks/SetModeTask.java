/*
 * Runnable that stores the enabled flag as an int in the current session's autoAdjust field, 1 for
 * true and 0 for false. Without a session it changes nothing.
 */
package app.motion.tasks;

public class SetModeTask implements Runnable {

  public final MotionController controller;
  public final boolean enabled;

  public SetModeTask(MotionController controller, boolean enabled) {
    this.controller = controller;
    this.enabled = enabled;
  }

  @Override
  public void run() {
    MotionState session = controller.detector;
    if (session != null) {
      if (enabled) {
        session.autoAdjust = 1;
      } else {
        session.autoAdjust = 0;
      }
    }
  }
}
