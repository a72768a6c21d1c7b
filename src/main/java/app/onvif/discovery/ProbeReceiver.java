/*
 * Runs one discovery round on its own thread. It sends the probe through the ProbeSender given as
 * listener, then reads datagrams until the timeout, parses each one and adds the endpoints to the
 * sender's shared results. Closing the socket and counting down the latch in finally lets
 * ScanCompletionTask stop waiting whether the round ended normally or by an exception.
 */
package app.onvif.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;

public class ProbeReceiver extends Thread {

    public DatagramSocket socket;
    public int timeoutMs;
    public HttpClient listener;
    public ResponseParser parser;

    public ProbeReceiver(DatagramSocket socket, int timeoutMs, int messageLength, HttpClient listener) {
        this.socket = socket;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        this.parser = new ResponseParser(messageLength);
    }

    /**
     * Sends the probe once and collects the devices' answers until the timeout.
     */
    public void run() {

        boolean sent = false;
        try {

            byte[] buf = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            // The elapsed-time check runs only between receives. With 10000 ms, a packet at 9.9 s
            // lets receive wait up to another 10 s.
            socket.setSoTimeout(timeoutMs);
            long now = System.currentTimeMillis();

            while (System.currentTimeMillis() - now < timeoutMs) {

                if (!sent) {
                    ((ProbeSender) listener).sendProbe();
                    sent = true;
                }

                socket.receive(packet);
                String data = new String(packet.getData(), 0, packet.getLength());
                // The sender's host is set on the parser before each parse, and getHostName may do
                // a reverse lookup.
                parser.host = packet.getAddress().getHostName();
                RawMessage<?> msg = new RawMessage(data);
                List<ServiceEndpoint> entries = parser.parse(msg);
                ((ProbeSender) listener).results.addAll(entries);
            }

        } catch (IOException e) {
            // a receive timeout or socket error ends the scan
        } finally {
            socket.close();
            ((ProbeSender) listener).doneLatch.countDown();
        }
    }
}
