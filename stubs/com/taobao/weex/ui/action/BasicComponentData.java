// Stand-in for the Weex SDK's BasicComponentData, written for this project (not the real engine).
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
