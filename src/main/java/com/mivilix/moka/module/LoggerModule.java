/*
 * Writes a page script's message, unchanged, to the Android debug log under the LoggerModule tag.
 */
package com.mivilix.moka.module;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class LoggerModule extends WXModule {

    private static final String TAG = "LoggerModule";

    @JSMethod
    public void log(String message) {
        Log.d(TAG, message);
    }
}
