package app.onvif.discovery;

import app.onvif.OnvifProbe;

/**
 * Scan listener of an OnvifProbe; DeviceScanner hands the scan's results to that probe.
 */
public abstract class OnvifProbeListener implements ScanListener {
    public final OnvifProbe probe;

    public OnvifProbeListener(OnvifProbe probe) {
        this.probe = probe;
    }
}
