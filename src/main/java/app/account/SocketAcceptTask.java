/*
 * Accept loop for the proxy server. It takes each incoming client socket, records it in the
 * server's open-socket set and hands it to the server's async runner. There, a per-connection
 * ClientSession answers requests until the socket closes, and the worker then closes both streams
 * and the socket and removes it from the set. The loop stops once the server socket is closed.
 */
package app.account;

import app.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SocketAcceptTask implements Runnable {

    public final ProxyServerBase server;

    public SocketAcceptTask(final ProxyServerBase server) {
        this.server = server;
    }

    @Override
    public void run() {

        do {

            try {

                // Blocks until a client connects; closing the server socket makes this throw, and
                // the loop condition then ends the task.
                final Socket clientSocket = server.serverSocket.accept();

                synchronized (server) {
                    server.openSockets.add(clientSocket);
                }

                // Reads on this socket that wait longer than five seconds throw
                // SocketTimeoutException.
                clientSocket.setSoTimeout(5000);

                final InputStream inputStream = clientSocket.getInputStream();

                server.asyncRunner.execute(new Runnable() {

                    @Override
                    public void run() {

                        OutputStream outputStream = null;

                        try {

                            outputStream = clientSocket.getOutputStream();

                            final ProxyServerBase.TempFileManager tempFileManager = new ProxyServerBase.TempFileManager();

                            // Each connection gets its own temp-file manager and a session bound
                            // to this server instance.
                            final ProxyServerBase.ClientSession session = server.new ClientSession(
                                    tempFileManager,
                                    inputStream,
                                    outputStream,
                                    clientSocket.getInetAddress()
                            );

                            while (!clientSocket.isClosed())
                                session.handleRequest();

                        } catch (Exception e) {

                            if (!(e instanceof SocketException) || !"NanoHttpd Shutdown".equals(e.getMessage()))
                                e.getMessage();

                        } finally {

                            // Runs whatever ended the request loop, so every accepted socket is
                            // closed and dropped from the open set.
                            IoUtils.closeQuietly(outputStream);
                            IoUtils.closeQuietly(inputStream);

                            try {
                                clientSocket.close();
                            }
                            catch (IOException e) {}

                            ProxyServerBase.removeOpenSocket(server, clientSocket);
                        }
                    }

                });

            } catch (IOException e) {
                e.getMessage();
            }

        } while (!server.serverSocket.isClosed());
    }
}
