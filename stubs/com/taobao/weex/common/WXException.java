// Stand-in for the Weex SDK's WXException, written for this project (not the real engine).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
