package common;

/**
 * UDP ports of the discovery protocols.
 */
public final class HttpHeaders {

    public static final int WS_DISCOVERY_PORT = 3702;
    public static final int SSDP_PORT = 1900;

    /**
     * Mode 1 is WS-Discovery, the one ONVIF devices answer; any other mode is SSDP.
     */
    public static int toPort(int mode) {
        return mode == 1 ? WS_DISCOVERY_PORT : SSDP_PORT;
    }
}
