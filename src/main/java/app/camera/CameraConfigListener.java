package app.camera;

/**
 * Told whether a probed camera could be configured for the cloud adapter.
 */
public interface CameraConfigListener {
    void onConfigured();

    void onConfigFailed();
}
