// Replacement for the DL10 net-assistant library's TCP client (no registry serves it): real sockets.
package com.dlong.dl10netassistant;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.*;

public class TcpClientThread extends Thread {

    private final String address;
    private final int port;
    private final OnNetThreadListener listener;
    private final Socket socket = new Socket();
    // Sends leave the caller's (UI) thread and keep their order; the idle writer thread ends.
    private final Executor writer = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    public TcpClientThread(String address, int port, OnNetThreadListener listener) {
        this.address = address;
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            socket.connect(new InetSocketAddress(address, port));
        } catch (IOException e) {
            listener.onConnectFailed(address);
            return;
        }
        listener.onConnected(address);
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                listener.onReceive(address, port, System.currentTimeMillis(), Arrays.copyOf(buffer, n));
            }
        } catch (IOException e) {
            if (!socket.isClosed()) {
                listener.onError(address, e.getMessage());
            }
        }
        close();
        listener.onDisconnect(address);
    }

    public void send(byte[] data) {
        writer.execute(() -> {
            try {
                socket.getOutputStream().write(data);
            } catch (IOException e) {
                listener.onError(address, e.getMessage());
            }
        });
    }

    // Closes after the sends already queued are written.
    public void close() {
        writer.execute(() -> {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        });
    }
}
