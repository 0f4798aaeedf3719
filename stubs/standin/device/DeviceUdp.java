// Stand-in for the device's UDP service: the app registers a port (RECEIVE_UDP_EVENT), and each datagram that reaches the device (its network address) at that port goes to the app as a UDP_RECEIVE_EVENT.
package standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import org.json.JSONObject;

import static standin.device.StandInDevice.json;

final class DeviceUdp {
    private static DatagramSocket socket;

    private DeviceUdp() {}

    /** The app's registration: receiving on the port turns on (a new socket) or off; each datagram then goes to deliver as the event's JSON. */
    static synchronized void register(int port, boolean receive, Consumer<JSONObject> deliver) throws IOException {
        if (socket != null) socket.close();
        socket = null;
        System.out.println("device: UDP port " + port + " receive " + (receive ? "on" : "off"));
        if (!receive) return;
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(StandInDevice.address(), port));
        socket = s;
        Thread t = new Thread(() -> {
            DatagramPacket p = new DatagramPacket(new byte[65507], 65507);
            while (!s.isClosed()) {
                try {
                    s.receive(p);
                } catch (IOException e) {
                    continue;
                }
                System.out.println("device: UDP datagram of " + p.getLength() + " bytes from " + p.getSocketAddress() + " to the app");
                deliver.accept(json("data", json("udpData", Base64.getEncoder().encodeToString(Arrays.copyOf(p.getData(), p.getLength())),
                    "hostPort", p.getPort(), "hostIp", p.getAddress().getHostAddress())));
            }
        }, "standin-device-udp");
        t.setDaemon(true);
        t.start();
    }
}
