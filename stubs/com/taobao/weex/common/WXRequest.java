// Stand-in for the Weex SDK's WXRequest, written for this project (not the real engine).
package com.taobao.weex.common;

import java.util.HashMap;
import java.util.Map;

public class WXRequest {
    public String url;
    public String method;
    public String body;
    // Request headers.
    public Map<String, String> paramMap = new HashMap<>();
    public int timeoutMs;
}
