// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); the
// searches hand on to JmDNS (org.jmdns:jmdns).
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDBindable extends DNSSD {
    public DNSSDBindable(Context context) {
    }
}
