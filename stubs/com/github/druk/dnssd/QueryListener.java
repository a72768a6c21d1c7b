// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); DNSSD plays the
// network inside the JVM.
package com.github.druk.dnssd;

import java.net.InetAddress;

public interface QueryListener extends BaseListener {
    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, InetAddress address, int ttl);
}
