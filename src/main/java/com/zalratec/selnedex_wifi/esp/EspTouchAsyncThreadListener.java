/*
 * Callbacks of one EspTouch pass: its start, then its device answers or its timeout.
 */
package com.zalratec.selnedex_wifi.esp;

import com.espressif.iot.esptouch.IEsptouchResult;

import java.util.List;

public interface EspTouchAsyncThreadListener {
    void onPreExecute();

    void onPostExecute(List<IEsptouchResult> result);

    void onTimeOut();
}
