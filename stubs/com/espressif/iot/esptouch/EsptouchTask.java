// Replacement for the EspTouch library's task (no registry serves it), on loopback, not Wi-Fi: one
// UDP packet (SSID, BSSID, password, each behind its length, then the broadcast flag) to a device at
// 127.0.0.1:7001; the devices' answers (their BSSID) come to 127.0.0.1:18266.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.*;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {

    private final byte[][] fields;
    private boolean broadcast;
    private IEsptouchListener listener;
    private volatile DatagramSocket socket;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        fields = new byte[][]{apSsid, apBssid, apPassword};
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket socket = new DatagramSocket(18266, loopback)) {
            this.socket = socket;
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            for (byte[] field : fields) {
                packet.write(field.length);
                packet.write(field);
            }
            packet.write(broadcast ? 1 : 0);
            socket.send(new DatagramPacket(packet.toByteArray(), packet.size(), loopback, 7001));
            byte[] buffer = new byte[256];
            // This loop has no time limit of its own and stays in receive until interrupt() runs
            // or the count is met, whereas the library's task also stops once its set waiting time
            // runs out.
            while (!interrupted && (expectCount <= 0 || results.size() < expectCount)) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                String device = "bssid=" + new String(buffer, 0, answer.getLength()) + ", address="
                        + answer.getAddress().getHostAddress();
                IEsptouchResult result = new IEsptouchResult() {
                    @Override
                    public String toString() {
                        return device;
                    }
                };
                results.add(result);
                listener.onEsptouchResultAdded(result);
            }
        } catch (IOException e) {
            // interrupt() closes the socket: the answers so far are the result.
        }
        return results;
    }
}
