// Stand-in for the Weex SDK's WXEnvironment, written for this project (not the real engine).
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
