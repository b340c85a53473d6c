// Stand-in for the Weex SDK's WXSDKManager, written for this project (not the real engine).
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    InitConfig config;

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    // Live instances by id; an instance leaves on onActivityDestroy.
    public Map<String, WXSDKInstance> getAllInstanceMap() {
        return instances;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public IWXHttpAdapter getIWXHttpAdapter() {
        return config == null ? null : config.httpAdapter;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return config == null ? null : config.imgAdapter;
    }
}
