// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); the
// searches hand on to JmDNS (org.jmdns:jmdns). Browse, resolve and address queries run on JmDNS
// threads or a background thread, and the listeners are called there.
package com.github.druk.dnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public abstract class DNSSD {

    private static final long RESOLVE_TIMEOUT_MS = 3000;

    private JmDNS jmdns;
    /** Addresses seen in resolved services, by host name, for queryRecord. */
    private final Map<String, InetAddress[]> hostAddresses = new ConcurrentHashMap<>();

    private synchronized JmDNS jmdns() throws DNSSDException {
        if (jmdns == null) {
            try {
                jmdns = JmDNS.create();
            } catch (IOException e) {
                throw new DNSSDException(DNSSDException.UNKNOWN, e);
            }
        }
        return jmdns;
    }

    private static String fullType(String regType, String domain) {
        String d = domain == null || domain.isEmpty() ? "local." : domain;
        return (regType.endsWith(".") ? regType : regType + ".") + (d.endsWith(".") ? d : d + ".");
    }

    public DNSSDService browse(final String regType, final BrowseListener listener) throws DNSSDException {
        final JmDNS dns = jmdns();
        final String type = fullType(regType, "local.");
        final DNSSDService[] service = new DNSSDService[1];
        final ServiceListener serviceListener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                listener.serviceFound(service[0], 0, 0, event.getName(), regType, "local.");
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                listener.serviceLost(service[0], 0, 0, event.getName(), regType, "local.");
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
            }
        };
        service[0] = new DNSSDService() {
            @Override
            public void stop() {
                dns.removeServiceListener(type, serviceListener);
            }
        };
        dns.addServiceListener(type, serviceListener);
        return service[0];
    }

    public DNSSDService resolve(final int flags, final int ifIndex, final String serviceName, final String regType,
                                final String domain, final ResolveListener listener) throws DNSSDException {
        final JmDNS dns = jmdns();
        final DNSSDService service = new DNSSDService() {
            @Override
            public void stop() {
            }
        };
        new Thread() {
            @Override
            public void run() {
                ServiceInfo info = dns.getServiceInfo(fullType(regType, domain), serviceName, RESOLVE_TIMEOUT_MS);
                if (info == null) {
                    listener.operationFailed(service, DNSSDException.UNKNOWN);
                    return;
                }
                Map<String, String> txtRecord = new HashMap<>();
                for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
                    String name = names.nextElement();
                    txtRecord.put(name, info.getPropertyString(name));
                }
                hostAddresses.put(info.getServer(), info.getInetAddresses());
                listener.serviceResolved(service, flags, ifIndex, info.getQualifiedName(), info.getServer(),
                        info.getPort(), txtRecord);
            }
        }.start();
        return service;
    }

    /**
     * Answers A (1) and AAAA (28) queries for a host name with the addresses of the resolved
     * services on it, or else with the system resolver's.
     */
    public DNSSDService queryRecord(final int flags, final int ifIndex, final String fullName, final int rrtype,
                                    final int rrclass, final QueryListener listener) throws DNSSDException {
        final DNSSDService service = new DNSSDService() {
            @Override
            public void stop() {
            }
        };
        new Thread() {
            @Override
            public void run() {
                InetAddress[] addresses = hostAddresses.get(fullName);
                if (addresses == null) {
                    try {
                        addresses = InetAddress.getAllByName(fullName);
                    } catch (IOException e) {
                        listener.operationFailed(service, DNSSDException.UNKNOWN);
                        return;
                    }
                }
                for (InetAddress address : addresses) {
                    boolean v4 = address instanceof java.net.Inet4Address;
                    if ((rrtype == 1 && v4) || (rrtype == 28 && !v4)) {
                        listener.queryAnswered(service, flags, ifIndex, fullName, rrtype, rrclass, address, 120);
                    }
                }
            }
        }.start();
        return service;
    }
}
