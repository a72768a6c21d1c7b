/*
 * Runs DNS-SD discovery of HTTP services and collects the camera devices it finds. start() creates
 * a fresh DeviceSyncManager, takes a Wi-Fi multicast lock and begins browsing. Found services flow
 * through DiscoveryBrowseListener and ResolveCallback to queryDeviceRecords, whose address answers
 * add devices to the registry. stop() ends browsing, pauses the registry and releases the lock.
 * getResults() copies the registry under its lock and works only while running.
 */
package app.device;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.ArrayList;
import java.util.Map;

import app.discovery.DiscoveryBase;

public class DiscoveryManager extends DiscoveryBase {

    public static final int TAG;
    public String serviceType;
    public DeviceSyncManager registry;
    public int sortOrder;
    public DNSSDService browseService;
    public DNSSD dnssd;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Volatile, so a change made by start or stop is visible to threads that call getResults.
     */
    public volatile boolean running;

    static {
        TAG = 0;
    }

    public DiscoveryManager(Activity activity, DeviceEventListener eventListener) {
        super(eventListener);
        this.running = false;
        this.serviceType = "_http._tcp";
        // Copied into the registry's fetchMode on each start, so setScanType affects only later
        // starts.
        this.sortOrder = 1;
        // The bindable daemon is avoided on Samsung devices running Android 4.4.2
        if (Build.VERSION.RELEASE.contains("4.4.2") && Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            dnssd = new DNSSDEmbedded();
        } else {
            dnssd = new DNSSDBindable(activity);
        }
    }

    /**
     * Builds a new device from the resolved service and its TXT entries, then asks for its
     * addresses. This device reaches the registry only through AddressQueryCallback, once for each
     * answered record.
     */
    public static void queryDeviceRecords(DiscoveryManager manager, int flags, int ifIndex, String serviceName, String regType, String domain, String hostName, int port, Map<String, String> txtRecord) throws DNSSDException {
        CameraDevice device = new CameraDevice();
        AddressQueryCallback listener = new AddressQueryCallback(manager, hostName, device);
        device.name = serviceName;
        device.hostname = hostName;
        device.port = port;
        device.online = false;
        device.resolved = true;
        device.extraProperties.putAll(txtRecord);
        // Query the A (1) and AAAA (28) records of the host
        manager.dnssd.queryRecord(0, ifIndex, hostName, 1, 1, listener);
        manager.dnssd.queryRecord(0, ifIndex, hostName, 28, 1, listener);
    }

    @Override
    public ArrayList<CameraDevice> getResults() {
        DeviceSyncManager registry = this.registry;
        // A stopped manager keeps its registry, but results are refused until start runs again.
        if (!running || registry == null) {
            throw new IllegalStateException("Discovery has not started yet.");
        }
        ArrayList<CameraDevice> devices = new ArrayList<>();
        // Copies under the registry's lock, so the caller gets a snapshot that later additions do
        // not change.
        synchronized (registry.lock) {
            devices.addAll(registry.devices);
        }
        return devices;
    }

    @Override
    public void setScanType(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            ((DeviceEventListener) listener).onCancel();
            // Each start replaces the registry, which drops devices from an earlier run.
            registry = new DeviceSyncManager((DeviceEventListener) listener);
            registry.fetchMode = sortOrder;
            WifiManager wifi = (WifiManager) PelvilorApplication.appContext.getSystemService("wifi");
            multicastLock = wifi.createMulticastLock("multicastLock");
            // Reference counted, so this acquire is balanced by the single release in stop.
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
            ((DeviceEventListener) listener).onWifiStateChanged(wifi);
            try {
                if (browseService == null) {
                    browseService = dnssd.browse(serviceType, new DiscoveryBrowseListener(this));
                }
            } catch (DNSSDException ex) {
                ((DeviceEventListener) listener).onMessage("DNSSD Error code: " + ex.getErrorCode());
                ex.toString();
            }
        }
    }

    @Override
    public void stop() {
        if (running) {
            ((DeviceEventListener) listener).onScanStopped();
            if (browseService != null) {
                browseService.stop();
                browseService = null;
            }
            registry.paused = true;
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
            running = false;
        }
    }
}
