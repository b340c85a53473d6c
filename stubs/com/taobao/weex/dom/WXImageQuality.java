// Stand-in for the Weex SDK's WXImageQuality, written for this project (not the real engine).
package com.taobao.weex.dom;

public enum WXImageQuality {
    LOW, NORMAL, HIGH, ORIGINAL
}
