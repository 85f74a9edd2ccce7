/*
 * Drives TcpUtil and EspTouchAsyncThread from system properties, and every callback passes through
 * print into one shared queue. The tcp test waits for the first answer, sends only if its code is
 * "1", then cancels and waits for one more answer. The espTouch test starts a pass and pumps the
 * main looper until two listener calls have arrived.
 */
package com.zalratec.selnedex_wifi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.zalratec.selnedex_wifi.esp.EspTouchAsyncThread;
import com.zalratec.selnedex_wifi.esp.EspTouchAsyncThreadListener;

import java.lang.reflect.Proxy;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Plays the host: calls the plug-in with the -D inputs and prints every callback (see the README).
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * A blocking queue lets the test thread wait, with a time limit, for answers that arrive
     * through callbacks.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    /**
     * Returns the add result only so that the proxy handler has a value to return, which void
     * listener methods drop.
     */
    private boolean print(Object answer) {
        System.out.println(answer);
        return answers.add(answer);
    }

    @Test
    public void tcp() throws InterruptedException {
        TcpUtil tcpUtil = new TcpUtil();
        JSONObject options = new JSONObject();
        for (String key : new String[]{"addr", "port"}) {
            if (System.getProperty(key) != null) {
                options.put(key, System.getProperty(key));
            }
        }
        tcpUtil.initThread(options, this::print);
        // If poll times out it gives null, and getString on it throws, ending the test; any code
        // other than "1" skips sending.
        if (!"1".equals(((JSONObject) answers.poll(10, TimeUnit.SECONDS)).getString("code"))) {
            return;
        }
        // With no data property, "".split(",") gives one empty item, so one sentData call with
        // empty data is still made.
        for (String item : System.getProperty("data", "").split(",")) {
            tcpUtil.sentData(new JSONObject().fluentPut("data", item), System.out::println);
        }
        tcpUtil.cancel();
        // Waits for the answer that cancel produces, so the test does not end before it prints.
        answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void espTouch() throws InterruptedException {
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EspTouchAsyncThreadListener.class},
                (proxy, method, args) -> print(method.getName() + (args == null ? "" : " " + args[0])));
        // The time property defaults to 10, and hidden is parsed as one byte, which defaults to 0.
        new EspTouchAsyncThread(RuntimeEnvironment.getApplication(), (EspTouchAsyncThreadListener) listener,
                Integer.getInteger("time", 10)).execute(bytes("ssid"), bytes("bssid"), bytes("password"),
                bytes("count"), new byte[]{Byte.parseByte(System.getProperty("hidden", "0"))});
        // onPreExecute is one answer, onPostExecute or onTimeOut the last.
        while (answers.size() < 2) {
            // idle delivers the messages queued on the main looper, and the sleep gives the
            // background work time to move on; the loop has no limit of its own.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static byte[] bytes(String key) {
        // A missing property gives an empty array, and the platform's default charset is used.
        return System.getProperty(key, "").getBytes();
    }
}
