/*
 * Runnable that starts a motion session. It always builds a fresh MotionState from the
 * controller's prefs and listener, which replaces any earlier one, and then sets that session's
 * detector running.
 */
package app.motion.tasks;

public class SessionStartTask implements Runnable {

  public final MotionController controller;

  public SessionStartTask(MotionController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    controller.detector = new MotionState(controller.prefs, controller.listener);
    MotionState session = controller.detector;
    if (session != null) {
      session.detector.running = true;
    }
  }
}
