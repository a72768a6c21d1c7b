/*
 * Runnable that, when run, copies the active flag fixed at construction onto the current session's
 * detector. It does nothing when no session exists.
 */
package app.motion.tasks;

public class SetActiveTask implements Runnable {

  public final MotionController controller;
  public final boolean active;

  public SetActiveTask(MotionController controller, boolean active) {
    this.controller = controller;
    this.active = active;
  }

  @Override
  public void run() {
    MotionState session = controller.detector;
    if (session != null) {
      session.detector.active = active;
    }
  }
}
