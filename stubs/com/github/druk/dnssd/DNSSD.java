// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central). This machine has no
// network that carries multicast DNS, so the stand-in plays that network inside the JVM and sends nothing: every
// DNSSD of the JVM sees the services that any of them registers (a device stand-in publishes itself with
// register), and the hosts of those services answer address queries with this machine's loopback address.
// Listeners are called on one background thread, in order.
package com.github.druk.dnssd;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DNSSD {

    /** A service published on the network. */
    private static final class Service {
        final String name;
        final String type;
        final String host;
        final int port;

        Service(String name, String type, String host, int port) {
            this.name = name;
            this.type = type;
            this.host = host;
            this.port = port;
        }
    }

    /** A running browse: the type that it looks for and its listener. */
    private static final class Browse {
        final String type;
        final BrowseListener listener;
        DNSSDService handle;

        Browse(String type, BrowseListener listener) {
            this.type = type;
            this.listener = listener;
        }
    }

    private static final List<Service> SERVICES = new CopyOnWriteArrayList<>();
    private static final List<Browse> BROWSES = new CopyOnWriteArrayList<>();
    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "dnssd");
        thread.setDaemon(true);
        return thread;
    });
    private static final String DOMAIN = "local.";

    private static String type(String regType) {
        return regType.endsWith(".") ? regType.substring(0, regType.length() - 1) : regType;
    }

    /**
     * Publishes a service of this machine under the host name given, until the returned service is stopped; the
     * browses of its type find it.
     */
    public DNSSDService register(String serviceName, String regType, String host, int port) {
        final Service service = new Service(serviceName, type(regType), host, port);
        SERVICES.add(service);
        for (Browse browse : BROWSES) {
            found(browse, service, true);
        }
        return () -> {
            SERVICES.remove(service);
            for (Browse browse : BROWSES) {
                found(browse, service, false);
            }
        };
    }

    private static void found(final Browse browse, final Service service, final boolean found) {
        if (!browse.type.equals(service.type)) {
            return;
        }
        CALLBACKS.execute(() -> {
            if (found) {
                browse.listener.serviceFound(browse.handle, 0, 0, service.name, service.type, DOMAIN);
            } else {
                browse.listener.serviceLost(browse.handle, 0, 0, service.name, service.type, DOMAIN);
            }
        });
    }

    public DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        final Browse browse = new Browse(type(regType), listener);
        browse.handle = () -> BROWSES.remove(browse);
        BROWSES.add(browse);
        for (Service service : SERVICES) {
            found(browse, service, true);
        }
        return browse.handle;
    }

    public DNSSDService resolve(final int flags, final int ifIndex, final String serviceName, final String regType,
                                final String domain, final ResolveListener listener) throws DNSSDException {
        final DNSSDService handle = () -> {
        };
        CALLBACKS.execute(() -> {
            for (Service service : SERVICES) {
                if (service.name.equals(serviceName) && service.type.equals(type(regType))) {
                    listener.serviceResolved(handle, flags, ifIndex, service.name + "." + service.type + "." + DOMAIN,
                            service.host, service.port, new HashMap<String, String>());
                    return;
                }
            }
            listener.operationFailed(handle, DNSSDException.UNKNOWN);
        });
        return handle;
    }

    /** Answers an A (1) query for the host of a published service with the loopback address; nothing else answers. */
    public DNSSDService queryRecord(final int flags, final int ifIndex, final String fullName, final int rrtype,
                                    final int rrclass, final QueryListener listener) throws DNSSDException {
        final DNSSDService handle = () -> {
        };
        CALLBACKS.execute(() -> {
            for (Service service : SERVICES) {
                if (rrtype == 1 && service.host.equals(fullName)) {
                    listener.queryAnswered(handle, flags, ifIndex, fullName, rrtype, rrclass, InetAddress.getLoopbackAddress(), 120);
                    return;
                }
            }
        });
        return handle;
    }
}
