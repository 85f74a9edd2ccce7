/*
 * Checks TcpUtil's answers against a loopback ServerSocket that plays the device. Each answer is a
 * JSON object with a code ("1" or "0") and a result text, and it is compared whole. One test
 * connects, sends two items, cancels, and checks that the bytes reached the peer in order. The
 * other test covers a missing addr or port, missing data, a link the peer closes, sending with no
 * link, and a refused connection.
 */
package com.zalratec.selnedex_wifi;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.net.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpUtilTest {

    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final TcpUtil tcpUtil = new TcpUtil();

    private static JSONObject options(Object... keysAndValues) {
        JSONObject options = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    private void expect(String code, String result) throws InterruptedException {
        // A wrong answer, an extra key, or null after 5 s of waiting all fail the equality check.
        assertEquals(options("code", code, "result", result), answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void connectSendAndCancel() throws Exception {
        // Port 0 lets the system choose a free port, which getLocalPort reads back.
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            tcpUtil.initThread(options("addr", "127.0.0.1", "port", device.getLocalPort()), answers::add);
            expect("1", "链接成功");
            // The connect can succeed before accept, because the backlog of 1 holds the pending
            // connection.
            Socket peer = device.accept();
            tcpUtil.sentData(options("data", "F1"), answers::add);
            expect("1", "发送成功");
            tcpUtil.sentData(options("data", "F2"), answers::add);
            expect("1", "发送成功");
            tcpUtil.cancel();
            expect("0", "断开链接");
            // readAllBytes returns only once cancel closes the link, so both sends appear joined:
            // "F1F2".
            assertEquals("F1F2", new String(peer.getInputStream().readAllBytes()));
        }
    }

    @Test
    public void missingOptionsNoLinkAndRefusedConnectionAreReported() throws Exception {
        tcpUtil.initThread(options("port", 9000), answers::add);
        expect("0", "IP地址不能空");
        tcpUtil.initThread(options("addr", "127.0.0.1"), answers::add);
        expect("0", "端口不能空");
        tcpUtil.sentData(options(), answers::add);
        expect("0", "数据不能为空");
        ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        JSONObject link = options("addr", "127.0.0.1", "port", device.getLocalPort());
        tcpUtil.initThread(link, answers::add);
        expect("1", "链接成功");
        // When the peer closes its end, TcpUtil reports a disconnect without any cancel call.
        device.accept().close();
        expect("0", "断开链接");
        tcpUtil.sentData(options("data", "F1"), answers::add);
        expect("0", "设备未链接");
        // With the server closed, the next initThread on the same link is refused, and that is
        // reported as code "0".
        device.close();
        tcpUtil.initThread(link, answers::add);
        expect("0", "链接失败");
    }
}
