/*
 * Runs EspTouchAsyncThread over loopback UDP, with a DatagramSocket on port 7001 playing the
 * device. Every listener call is recorded as a string through a dynamic proxy. One test checks the
 * packet a pass sends and that the device's reply becomes the onPostExecute result. The other test
 * checks that an unanswered pass ends in onTimeOut, and that cancelEspTouch leaves nothing after
 * onPreExecute.
 */
package com.zalratec.selnedex_wifi.esp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.net.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EspTouchAsyncThreadTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final DatagramPacket packet = new DatagramPacket(new byte[512], 512);

    private EspTouchAsyncThread start(int seconds) {
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EspTouchAsyncThreadListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])));
        EspTouchAsyncThread task = new EspTouchAsyncThread(RuntimeEnvironment.getApplication(),
                (EspTouchAsyncThreadListener) listener, seconds);
        // The arguments are ssid, bssid, password, the expected count "1", and the hidden flag
        // byte 0.
        task.execute("Lab".getBytes(), "aa:bb:cc:dd:ee:ff".getBytes(), "secret1".getBytes(), "1".getBytes(),
                new byte[]{0});
        return task;
    }

    // Runs the main looper, where AsyncTask and the timeout Handler deliver, for 4 s.
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static DatagramSocket device() throws SocketException {
        // Port 7001 is fixed as the address the pass sends to; the 5 s timeout makes a missing
        // packet fail receive instead of hanging.
        DatagramSocket device = new DatagramSocket(7001, InetAddress.getLoopbackAddress());
        device.setSoTimeout(5000);
        return device;
    }

    @Test
    public void answeringDeviceIsTheResult() throws Exception {
        try (DatagramSocket device = device()) {
            start(1);
            device.receive(packet);
            String got = new String(packet.getData(), 0, packet.getLength());
            // Each field follows its length: "Lab" gives \3, the 17-character bssid gives octal
            // \21, "secret1" gives \7, and the final \0 is the broadcast flag.
            assertEquals("\3Lab\21aa:bb:cc:dd:ee:ff\7secret1\0", got);
            // The 8-byte reply goes back to the sender's address, and with an expected count of 1
            // this single answer ends the pass.
            device.send(new DatagramPacket("18:fe:34".getBytes(), 8, packet.getSocketAddress()));
            idle();
        }
        assertEquals(List.of("onPreExecute", "onPostExecute [bssid=18:fe:34, address=127.0.0.1]"), events);
    }

    @Test
    public void timeoutAndCancelEndThePassWithoutResult() throws Exception {
        // Nothing listens on 7001 here, so no answer comes, and the 1 s limit passes within the 4
        // s of idling.
        start(1);
        idle();
        assertEquals(List.of("onPreExecute", "onTimeOut"), events);

        events.clear();
        try (DatagramSocket device = device()) {
            EspTouchAsyncThread task = start(1);
            device.receive(packet);
            // Cancelling after the packet arrives but before any reply leaves onPreExecute as the
            // only call, even after the 1 s limit has passed.
            task.cancelEspTouch();
            idle();
        }
        assertEquals(List.of("onPreExecute"), events);
    }
}
