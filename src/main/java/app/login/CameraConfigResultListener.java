package app.login;

/**
 * A LoginCallback that also hears when the camera's configuration starts.
 */
public interface CameraConfigResultListener extends LoginCallback {
    void onConfigStarted();
}
