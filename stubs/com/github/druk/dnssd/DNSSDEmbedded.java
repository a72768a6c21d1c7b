// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); the
// searches hand on to JmDNS (org.jmdns:jmdns).
package com.github.druk.dnssd;

public class DNSSDEmbedded extends DNSSD {
}
