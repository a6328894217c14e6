// Stand-in for the app's backend (not available here): the UDP relay between logged-in devices.
package server;

import com.obtanor.juhan.socket.udp.UdpPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Takes the app's UdpPacket datagrams. Online (1) records (company, user) -> the device's
 * address, and tells a device of the same account with another device id that it is offline
 * (a type 2 packet); offline (2) drops the device when it is the recorded one; sheet notices (3),
 * location updates (6), positions (7) and commands (13) are passed on to the receivers' devices,
 * company positions (10) to every other device of the company.
 */
public class UdpRelay {

    private final State state;
    private DatagramSocket socket;
    private volatile boolean running;

    public UdpRelay(State state) {
        this.state = state;
    }

    public void start(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        Thread thread = new Thread(this::receive, "stand-in-udp");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        running = false;
        socket.close();
    }

    private void receive() {
        byte[] buffer = new byte[65507];
        while (running) {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                socket.receive(datagram);
                UdpPacket packet = UdpPacket.decode(datagram.getData(), datagram.getLength());
                if (packet != null) {
                    handle(packet, (InetSocketAddress) datagram.getSocketAddress());
                }
            } catch (Exception e) {
                if (running) {
                    StandInServer.log("udp: " + e);
                }
            }
        }
    }

    private void handle(UdpPacket packet, InetSocketAddress from) throws IOException {
        String key = State.deviceKey(packet.getCompanyId(), packet.getUserId());
        synchronized (state) {
            switch (packet.getType()) {
                case 1: {
                    State.Device old = state.devices.get(key);
                    if (old != null && !String.valueOf(old.deviceId).equals(String.valueOf(packet.getDeviceId()))) {
                        StandInServer.log("udp: user " + packet.getUserId() + " went online elsewhere, device " + old.deviceId + " put offline");
                        send(new UdpPacket(2, old.deviceId, packet.getCompanyId(), packet.getUserId(), 0, null), old.address);
                    }
                    State.Device device = new State.Device();
                    device.companyId = packet.getCompanyId();
                    device.userId = packet.getUserId();
                    device.deviceId = packet.getDeviceId();
                    device.address = from;
                    state.devices.put(key, device);
                    StandInServer.log("udp: online " + key + " device " + device.deviceId + " at " + from);
                    break;
                }
                case 2: {
                    State.Device old = state.devices.get(key);
                    if (old != null && String.valueOf(old.deviceId).equals(String.valueOf(packet.getDeviceId()))) {
                        state.devices.remove(key);
                        StandInServer.log("udp: offline " + key);
                    }
                    break;
                }
                case 3:
                case 6:
                case 7:
                case 13:
                    relay(packet, packet.getReceivers());
                    break;
                case 10:
                    for (State.Device device : state.devices.values()) {
                        if (device.companyId == packet.getCompanyId() && device.userId != packet.getUserId()) {
                            send(packet, device.address);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void relay(UdpPacket packet, List<Long> receivers) throws IOException {
        if (receivers == null) {
            return;
        }
        for (Long receiver : receivers) {
            State.Device device = receiver == null ? null : state.device(packet.getCompanyId(), receiver);
            for (State.Device other : state.devices.values()) {
                if (device == null && receiver != null && packet.getType() == 13 && other.userId == receiver) {
                    device = other; // an invitation goes to the invitee in their own company
                }
            }
            if (device != null) {
                send(packet, device.address);
            }
        }
    }

    private void send(UdpPacket packet, InetSocketAddress to) throws IOException {
        byte[] data = packet.encode();
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
