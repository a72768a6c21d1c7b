package app.onvif;

/**
 * A network interface an ONVIF device reported: address is its hardware (MAC) address, active
 * tells that the interface takes its IPv4 address from DHCP, so the address may change.
 */
public class Strings {
    public String address = "";
    public boolean active;
}
