package hikvision.setup;

import java.util.concurrent.Semaphore;

import app.account.CameraSettingsManager;

/**
 * Releases one permit on any settings result, success or failure, which ends the waiting thread's
 * tryAcquire.
 */
public class SemaphoreReleaseCallback implements CameraSettingsManager.SettingsListener {
    public final Semaphore lock;

    public SemaphoreReleaseCallback(HikCameraSetup setup, Semaphore lock) {
        this.lock = lock;
    }

    @Override
    public void onSettingsResult(boolean result) {
        lock.release();
    }

    /**
     * Does not release, so only onSettingsResult ends the wait.
     */
    @Override
    public void onSettingsReady() {
    }
}
