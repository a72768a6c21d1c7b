/*
 * Runnable that resets the detector of the controller's current motion session, and does nothing
 * when no session exists.
 */
package app.motion.tasks;

public class ResetTask implements Runnable {

  public final MotionController controller;

  public ResetTask(MotionController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    MotionState session = controller.detector;
    if (session != null) {
      session.detector.reset();
    }
  }
}
