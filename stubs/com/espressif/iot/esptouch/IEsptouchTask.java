// Replacement for the EspTouch library's task type.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);
    void setEsptouchListener(IEsptouchListener listener);
    void interrupt();
    List<IEsptouchResult> executeForResults(int expectCount);
}
