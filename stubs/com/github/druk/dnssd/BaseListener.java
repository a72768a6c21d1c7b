// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); the
// searches hand on to JmDNS (org.jmdns:jmdns).
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
