/*
 * Sends and receives datagrams over one lazily created socket that two threads share. The single
 * sender thread runs every send and, last, the close queued by stop. The receiver thread started
 * by start loops on receive until stop. getSocket creates the socket and the server address
 * together under the instance lock, which the close also takes, so no thread sees one without the
 * other. After stop the executor is shut down, so sendPacket is rejected from then on.
 */
package com.obtanor.juhan.socket.udp;

import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.base.AppConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP link to the backend: the host is AppConfig.environment's, the port the system property
 * "juhan.udp.port". Packets are sent in order on one background thread; received packets go to
 * the handler from a receiving thread, which runs from start until stop.
 */
public class UdpSocketClient {

    private static final String DEFAULT_PORT = "9099";

    /**
     * Volatile because stop writes it on the caller's thread while the receiver thread reads it at
     * each loop turn and in its error path.
     */
    volatile boolean running;
    private final UdpMessageHandler handler;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private DatagramSocket socket;
    private InetSocketAddress server;

    public UdpSocketClient(UdpMessageHandler handler) {
        this.handler = handler;
    }

    private synchronized DatagramSocket getSocket() throws Exception {
        if (socket == null) {
            // No local port is given, so the system binds a free one.
            socket = new DatagramSocket();
            String host = new URI("udp://" + AppConfig.environment).getHost();
            int port = Integer.parseInt(System.getProperty("juhan.udp.port", DEFAULT_PORT));
            server = new InetSocketAddress(host, port);
        }
        return socket;
    }

    public void start() {
        running = true;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "udp-receiver");
        // Daemon, so a receiver blocked in receive does not keep the process alive.
        receiver.setDaemon(true);
        receiver.start();
    }

    private void receive() {
        // One buffer is reused for every datagram, and getLength below bounds the bytes that
        // belong to the current one.
        byte[] buffer = new byte[65507];
        try {
            DatagramSocket datagramSocket = getSocket();
            while (running) {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                datagramSocket.receive(datagram);
                // Errors from a single datagram are logged here, so the loop keeps receiving.
                try {
                    UdpPacket packet = UdpPacket.decode(datagram.getData(), datagram.getLength());
                    if (packet != null) {
                        handler.handle(packet);
                    }
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        } catch (Exception e) {
            // Closing the socket in stop ends a blocked receive with an exception.
            if (running) {
                NetworkErrors.logException(e);
            }
        }
    }

    public void sendPacket(final UdpPacket packet) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = packet.encode();
                    // getSocket is evaluated before server is read, so the address is already set
                    // even when a send comes before any receive.
                    getSocket().send(new DatagramPacket(data, data.length, server));
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });
    }

    /**
     * Packets queued before stop are still sent; the socket is closed after them.
     */
    public void stop() {
        // Cleared before the close is queued, so the exception that the close causes in the
        // blocked receiver is not logged.
        running = false;
        // Runs on the sender thread, so it follows every packet already queued. It takes the same
        // lock as getSocket.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UdpSocketClient.this) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            }
        });
        sender.shutdown();
    }
}
