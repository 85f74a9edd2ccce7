// Replacement for the EspTouch library's result: one device's answer to a pass.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
}
