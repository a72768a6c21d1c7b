/*
 * Receives the answers to the address queries for one resolved service. It copies each address
 * onto a single shared CameraDevice and then hands that device to the manager's registry. One
 * instance serves both the IPv4 and the IPv6 query, so every answer updates the same device.
 */
package app.device;

import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Objects;

public class AddressQueryCallback implements QueryListener {

    public final DiscoveryManager manager;
    public final CameraDevice device;

    public AddressQueryCallback(DiscoveryManager manager, String hostname, CameraDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void queryAnswered(DNSSDService service, int flags, int ifIndex, String fullName, int rrtype, int rrclass, InetAddress inetAddress, int ttl) {
        int TAG = DiscoveryManager.TAG;
        Objects.toString(service);
        // Each address kind keeps only its latest answer in its string field, while every answer
        // is also added to the addresses list.
        if (inetAddress instanceof Inet4Address) {
            device.ipv4Address = inetAddress.getHostAddress();
        } else if (inetAddress instanceof Inet6Address) {
            device.ipv6Address = inetAddress.getHostAddress();
        }
        // Link-local IPv6 addresses go to the front of the list
        if (inetAddress instanceof Inet6Address
                && "fe80".equals(inetAddress.getHostAddress().split("::")[0].toLowerCase())) {
            device.addresses.add(0, inetAddress);
        } else {
            device.addresses.add(inetAddress);
        }
        // Runs on every answer, so the registry receives the same device object once per answered
        // record.
        manager.registry.addDevice(device);
    }

    @Override
    public void operationFailed(DNSSDService service, int errorCode) {
    }
}
