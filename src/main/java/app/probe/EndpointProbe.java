package app.probe;

import app.onvif.discovery.DeviceScanner;
import app.onvif.discovery.ProbeReceiver;
import app.onvif.discovery.ProbeSender;
import app.onvif.discovery.ServiceEndpoint;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Probes the network from one local address: a WS-Discovery Probe for video transmitters goes out
 * from a socket bound to that address, and the answers are gathered into results until the
 * scanner's timeout. The latch is counted down once either way.
 */
public class EndpointProbe implements Runnable {

    public static final String PROBE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
            + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
            + "<e:Header>"
            + "<w:MessageID>uuid:%s</w:MessageID>"
            + "<w:To e:mustUnderstand=\"true\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>"
            + "<w:Action e:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>"
            + "</e:Header>"
            + "<e:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></e:Body>"
            + "</e:Envelope>";

    public final DeviceScanner scanner;
    public final InetAddress address;
    public final Collection<ServiceEndpoint> results;
    public final CountDownLatch doneLatch;
    public final int mode;

    public EndpointProbe(DeviceScanner scanner, InetAddress address, Collection<ServiceEndpoint> results, CountDownLatch doneLatch, int mode) {
        this.scanner = scanner;
        this.address = address;
        this.results = results;
        this.doneLatch = doneLatch;
        this.mode = mode;
    }

    @Override
    public void run() {
        DatagramSocket socket;
        byte[] payload;
        try {
            // A random port of 40000-59999 on this address.
            socket = new DatagramSocket(DeviceScanner.random.nextInt(20000) + 40000, address);
            payload = String.format(PROBE, UUID.randomUUID().toString()).getBytes("UTF-8");
        } catch (IOException e) {
            doneLatch.countDown();
            return;
        }
        ProbeSender sender = new ProbeSender(scanner, address, socket, payload, results, doneLatch);
        new ProbeReceiver(socket, scanner.timeoutMs, mode, sender).run();
    }
}
