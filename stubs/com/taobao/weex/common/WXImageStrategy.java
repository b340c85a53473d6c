// Stand-in for the Weex SDK's WXImageStrategy, written for this project (not the real engine).
package com.taobao.weex.common;

public class WXImageStrategy {
}
