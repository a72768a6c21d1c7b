package app.discovery;

import java.util.ArrayList;

import app.device.CameraDevice;

/**
 * A way of finding cameras on the local network. Results and progress go to the listener, which
 * callers pass as a DeviceEventListener.
 */
public abstract class DiscoveryBase {

    public final Object listener;

    public DiscoveryBase(Object listener) {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void setScanType(int scanType);

    public abstract ArrayList<CameraDevice> getResults();
}
