/*
 * Hands a finished scan's endpoints to the probe behind the listener. It signals the scan start,
 * starts one ProbeResponseParser per endpoint and, while the probe is still running, sends the
 * next round of probes.
 */
package app.onvif.discovery;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import app.device.DeviceEventListener;
import app.onvif.OnvifProbe;
import app.onvif.ProbeResponseParser;

public class DeviceScanner {

    public ScanListener listener;
    /**
     * This is ten seconds, and ScanCompletionTask uses it for both the latch wait and the executor
     * wait.
     */
    public int timeoutMs = 10*1000;
    public static final Random random = new SecureRandom();
    public int retryCount = 1;


    public final void deliverResults(List<ServiceEndpoint> results) {
        if (listener != null) {

            // The listener must be an OnvifProbeListener, or this cast throws.
            OnvifProbeListener probeListener = (OnvifProbeListener) listener;
            ((DeviceEventListener) probeListener.probe.listener).onScanStarted();
            for (ServiceEndpoint entry : results) {
                OnvifProbe probe = probeListener.probe;
                String probeName = probe.tag;
                String url = entry.url;
                new ProbeResponseParser(probe, entry).start();
            }
            if (probeListener.probe.running) {
                probeListener.probe.sendProbes();
            }
        }
    }
}
