/*
 * Handles browse results for the manager's service type. For each service found, it tells the
 * listener that scanning is under way and starts a resolve whose ResolveCallback carries the
 * service's name, type and domain. Lost services and browse failures are ignored.
 */
package app.device;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;

public class DiscoveryBrowseListener implements BrowseListener {

    public final DiscoveryManager manager;

    public DiscoveryBrowseListener(DiscoveryManager manager) {
        this.manager = manager;
    }

    @Override
    public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
        int TAG = DiscoveryManager.TAG;
        ((DeviceEventListener) manager.listener).onScanStarted();
        try {
            // A resolve error reaches the listener as a message, and browsing continues for other
            // services.
            manager.dnssd.resolve(flags, ifIndex, serviceName, regType, domain, new ResolveCallback(manager, serviceName, regType, domain));
        } catch (DNSSDException ex) {
            ((DeviceEventListener) manager.listener).onMessage("DNSSD Error code: " + ex.getErrorCode());
            ex.toString();
        }
    }

    @Override
    public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
    }

    @Override
    public void operationFailed(DNSSDService service, int errorCode) {
        int TAG = DiscoveryManager.TAG;
    }
}
