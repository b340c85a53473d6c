// Stand-in for the Tencent stats client's StatConfig, written for this project; not the real SDK.
package com.tencent.stat;

public class StatConfig {
    private static volatile boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
