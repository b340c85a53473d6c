package com.mivilix.moka.module;

import android.util.Log;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class AliPushModule extends WXModule {

    private static final String TAG = "AliPushModule";

    /**
     * Answers the device id the push service gave this install when MokaApplication registered.
     */
    @JSMethod
    public void getDeviceId(JSCallback callback) {
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        Log.d(TAG, "getDeviceId: " + deviceId);
        callback.invoke(deviceId);
    }
}
