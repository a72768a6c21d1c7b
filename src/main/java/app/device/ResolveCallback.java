/*
 * Carries a found service's name, type and domain into the resolve step. Once the host name, port
 * and TXT record are known, it passes them to DiscoveryManager.queryDeviceRecords to start the
 * address queries. A query error is reported to the listener as a message, and resolve failures
 * are ignored.
 */
package app.device;

import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.ResolveListener;

import java.util.Map;

public class ResolveCallback implements ResolveListener {

    public final DiscoveryManager manager;
    public final String regType;
    public final String serviceName;
    public final String domain;

    public ResolveCallback(DiscoveryManager manager, String serviceName, String regType, String domain) {
        this.manager = manager;
        this.serviceName = serviceName;
        this.regType = regType;
        this.domain = domain;
    }

    @Override
    public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, Map<String, String> txtRecord) {
        int TAG = DiscoveryManager.TAG;
        try {
            // The service name from the browse step, not fullName, becomes the device name.
            DiscoveryManager.queryDeviceRecords(manager, flags, ifIndex, serviceName, regType, domain, hostName, port, txtRecord);
        } catch (DNSSDException ex) {
            ((DeviceEventListener) manager.listener).onMessage("DNSSD Error code: " + ex.getErrorCode());
            ex.toString();
        }
    }

    @Override
    public void operationFailed(DNSSDService service, int errorCode) {
    }
}
