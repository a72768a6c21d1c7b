/*
 * Runnable that, when run, sets the paused flag fixed at construction on the current session's
 * detector. The change is skipped when no session exists.
 */
package app.motion.tasks;

public class SetPausedTask implements Runnable {

  public final MotionController controller;
  public final boolean paused;

  public SetPausedTask(MotionController controller, boolean paused) {
    this.controller = controller;
    this.paused = paused;
  }

  @Override
  public void run() {
    MotionState session = controller.detector;
    if (session != null) {
      session.detector.paused = paused;
    }
  }
}
