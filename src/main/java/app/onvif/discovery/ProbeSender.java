/*
 * Sends the probe payload over the shared socket to a multicast group chosen by the local address
 * family. It also carries the state that ProbeReceiver and ScanCompletionTask share: the results
 * collection and the completion latch.
 */
package app.onvif.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;

import common.HttpHeaders;

public class ProbeSender implements HttpClient {
    public ProbeSender(final DeviceScanner scanner, final InetAddress address, final DatagramSocket socket, final byte[] payload, final Collection results, final CountDownLatch doneLatch) {
        super();
        this.scanner = scanner;
        this.address = address;
        this.socket = socket;
        this.payload = payload;
        this.results = results;
        this.doneLatch = doneLatch;
    }

    public void sendProbe() {
        try {

            // Any address that is not IPv4 gets the IPv6 link-local group. The port comes from
            // HttpHeaders.toPort of the scanner's retryCount, which defaults to 1.
            if (address instanceof Inet4Address) {
                socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName("239.255.255.250"), HttpHeaders.toPort(scanner.retryCount)));
            } else {
                socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName("[FF02::C]"), HttpHeaders.toPort(scanner.retryCount)));
            }


        } catch (IOException e) {
            // a failed send leaves the scan without answers
        }
    }

    /**
     * ProbeReceiver fills this, and ScanCompletionTask copies it after the latch wait.
     */
    public final Collection results;
    public final InetAddress address;
    public final DeviceScanner scanner;
    public final byte[] payload;

    public final CountDownLatch doneLatch;
    public final DatagramSocket socket;
}
