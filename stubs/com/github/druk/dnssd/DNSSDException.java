// Stand-in for the DNS-SD library com.github.druk.dnssd (not served by Maven Central); DNSSD plays the
// network inside the JVM.
package com.github.druk.dnssd;

public class DNSSDException extends Exception {
    /** The library's kDNSServiceErr_Unknown. */
    public static final int UNKNOWN = -65537;

    private final int errorCode;

    public DNSSDException(int errorCode, Throwable cause) {
        super("DNS-SD error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
