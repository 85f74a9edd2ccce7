// Stand-in for the uni-app runtime (the host program, not served here): a JS callback.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
