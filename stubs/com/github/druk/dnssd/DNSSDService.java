// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); DNSSD plays the
// network inside the JVM.
package com.github.druk.dnssd;

/** A running browse, resolve or query; stop() ends it. */
public interface DNSSDService {
    void stop();
}
