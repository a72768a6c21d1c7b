// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); DNSSD plays the
// network inside the JVM.
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
