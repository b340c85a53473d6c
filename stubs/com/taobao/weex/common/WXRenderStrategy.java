// Stand-in for the Weex SDK's WXRenderStrategy, written for this project (not the real engine).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
