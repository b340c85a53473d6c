// Stand-in for the Weex SDK's JSCallback, written for this project (not the real engine).
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
