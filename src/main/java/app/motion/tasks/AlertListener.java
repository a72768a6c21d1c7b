package app.motion.tasks;

/**
 * Marker for the screen that motion alerts go to; CameraMotionDetector expects an ActivityCamera.
 */
public interface AlertListener {
}
