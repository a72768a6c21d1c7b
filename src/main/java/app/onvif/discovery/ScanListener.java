package app.onvif.discovery;

/**
 * Told by the scan when its probes go out.
 */
public interface ScanListener {
    void onScanStarted();
}
