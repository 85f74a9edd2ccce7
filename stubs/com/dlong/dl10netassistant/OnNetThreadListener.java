// Replacement for the DL10 net-assistant library's listener (no registry serves it).
package com.dlong.dl10netassistant;

public interface OnNetThreadListener {
    void onConnected(String remoteAddress);
    void onConnectFailed(String remoteAddress);
    void onError(String remoteAddress, String errorMessage);
    void onAcceptSocket(String remoteAddress);
    void onDisconnect(String remoteAddress);
    void onReceive(String remoteAddress, int remotePort, long time, byte[] msg);
}
