/*
 * Runnable that stops the controller's current motion session by first resetting its detector and
 * then clearing the running flag. The MotionState itself stays on the controller.
 */
package app.motion.tasks;

import detection.MotionDetector;

public class SessionStopTask implements Runnable {

  public final MotionController controller;

  public SessionStopTask(MotionController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    MotionState session = controller.detector;
    if (session != null) {
      MotionDetector detector = session.detector;
      detector.reset();
      detector.running = false;
    }
  }
}
