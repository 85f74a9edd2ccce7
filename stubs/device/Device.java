// Stand-in for the robot's Wi-Fi module (a device, not rebuilt): on TCP 127.0.0.1:<port> prints what
// it gets; on UDP 127.0.0.1:7001 prints each EspTouch pass and answers its BSSID. Args: port [bssid]
package device;

import java.io.*;
import java.net.*;

public class Device {

    public static void main(String[] args) throws IOException {
        byte[] bssid = (args.length > 1 ? args[1] : "18:fe:34:00:00:01").getBytes();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(7001, loopback);
        new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                    udp.receive(packet);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData()));
                    System.out.println("espTouch ssid=" + field(in) + " bssid=" + field(in) + " password="
                            + field(in) + " broadcast=" + in.read());
                    udp.send(new DatagramPacket(bssid, bssid.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                System.out.println(e);
            }
        }).start();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, loopback);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> {
                System.out.println("connected " + socket.getRemoteSocketAddress());
                byte[] buffer = new byte[1024];
                try (InputStream in = socket.getInputStream()) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        System.out.println("received " + new String(buffer, 0, n));
                    }
                } catch (IOException e) {
                    System.out.println(e);
                }
                System.out.println("disconnected");
            }).start();
        }
    }

    private static String field(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.read()];
        in.readFully(bytes);
        return new String(bytes);
    }
}
