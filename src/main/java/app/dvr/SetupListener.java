package app.dvr;

/**
 * Follows a recorder install: status text and progress, as a fraction of the bar (0.95 success,
 * -1.0 and -1.1 errors). May be called off the UI thread.
 */
public interface SetupListener {
    void onProgress(float progress);

    void onInstallStatus(String status);
}
