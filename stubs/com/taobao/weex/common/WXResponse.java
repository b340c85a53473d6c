// Stand-in for the Weex SDK's WXResponse, written for this project (not the real engine).
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}
