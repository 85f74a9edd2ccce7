/*
 * Exposes a TCP client to uni-app JavaScript through a shared TcpClientThread and an isConnect
 * flag. initThread checks addr and port, starts the thread, and passes connect, connect-failure
 * and disconnect events to the caller's callback. sentData writes a string only while isConnect is
 * true and a thread exists, and cancel closes that thread. Each reply is a JSON object whose code
 * is "1" on success and "0" otherwise, with a Chinese message in result.
 */
package com.zalratec.selnedex_wifi;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dlong.dl10netassistant.OnNetThreadListener;
import com.dlong.dl10netassistant.TcpClientThread;
import com.espressif.iot.esptouch.util.ByteUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TcpUtil extends UniModule {

    private TcpClientThread thread;
    private boolean isConnect  = false;

    @UniJSMethod(uiThread = true)
    public void initThread(JSONObject jsonObject, UniJSCallback callback) {
        // A missing key stops the call before any thread is created, and the callback gets code
        // "0".
        if (!jsonObject.containsKey("addr")) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("result", "IP地址不能空");
                callback.invoke(data);
            }
            return;
        }
        if (!jsonObject.containsKey("port")) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("result", "端口不能空");
                callback.invoke(data);
            }
            return;
        }
        // toString accepts the port as a JSON number or a string, so 8080 and "8080" both become
        // "8080". Integer.parseInt then gives 8080, and non-numeric text makes it throw
        // NumberFormatException.
        String serviceAddress = jsonObject.get("addr").toString();
        String servicePort = jsonObject.get("port").toString();
        // The flag is cleared before the new thread starts, so sentData refuses to send until this
        // thread's onConnected sets it again.
        isConnect = false;
        // The same callback is invoked from several listener events, so one initThread call can
        // report connect, failure and disconnect at different times.
        thread = new TcpClientThread(serviceAddress,Integer.parseInt(servicePort), new OnNetThreadListener() {
            @Override
            public void onConnected(String remoteAddress) {
                Log.e("test", "onConnected");
                isConnect = true;
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "1");
                    data.put("result", "链接成功");
                    callback.invoke(data);
                }
            }

            @Override
            public void onConnectFailed(String remoteAddress) {
                Log.e("test", "onConnectFailed");
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "0");
                    data.put("result", "链接失败");
                    callback.invoke(data);
                }
            }

            @Override
            public void onError(String remoteAddress, String errorMessage) {
                Log.e("test", "onError");
            }

            @Override
            public void onAcceptSocket(String remoteAddress) {
                Log.e("test", "onAcceptSocket");
            }

            // Clearing isConnect here makes later sentData calls answer "0" until a new connection
            // succeeds.
            @Override
            public void onDisconnect(String remoteAddress) {
                Log.e("test", "onDisconnect");
                isConnect = false;
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "0");
                    data.put("result", "断开链接");
                    callback.invoke(data);
                }
            }

            @Override
            public void onReceive(String remoteAddress, int remotePort, long t, byte[] msg) {
                Log.e("test", "onReceive");
            }
        });
        thread.start();
    }

    @UniJSMethod(uiThread = true)
    public void sentData(JSONObject jsonObject, UniJSCallback callback) {
        if (!jsonObject.containsKey("data")) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("result", "数据不能为空");
                callback.invoke(data);
            }
            return;
        }
        String data = jsonObject.get("data").toString();
        // Both checks are needed: cancel nulls the thread but leaves isConnect unchanged, so the
        // null check is what blocks sending after cancel.
        if (isConnect &&thread != null) {
            // Success is reported as soon as send returns, without waiting for any reply from the
            // peer.
            thread.send(ByteUtil.getBytesByString(data));
            if (callback != null) {
                JSONObject  jsonObjectData = new JSONObject();
                jsonObjectData.put("code", "1");
                jsonObjectData.put("result", "发送成功");
                callback.invoke(jsonObjectData);
            }
        } else {
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("code", "0");
                res.put("result", "设备未链接");
                callback.invoke(res);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void cancel() {
        if (thread != null) {
            thread.close();
            // Nulling the reference makes cancel safe to call twice, and it routes sentData to the
            // "not connected" reply.
            thread = null;
        }
    }
}
