/*
 * Runnable that writes a new sensitivity into the controller's current session and only afterwards
 * calls applySensitivity on that session's detector. When there is no session, the new value is
 * dropped.
 */
package app.motion.tasks;

public class SetSensitivityTask implements Runnable {

  public final MotionController controller;
  public final int sensitivity;

  public SetSensitivityTask(MotionController controller, int sensitivity) {
    this.controller = controller;
    this.sensitivity = sensitivity;
  }

  @Override
  public void run() {
    MotionState session = controller.detector;
    if (session != null) {
      String.format("updating mMotionSensitivity from %s to %s", Integer.valueOf(session.sensitivity), Integer.valueOf(sensitivity));
      session.sensitivity = sensitivity;
      session.detector.applySensitivity();
    }
  }
}
