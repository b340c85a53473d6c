package com.mivilix.moka.module;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class AlipayModule extends WXModule {

    private static final String TAG = "AlipayModule";

    /**
     * PayTask blocks until the payment ends, so it runs off the UI thread. The result map goes to
     * the callback as it is.
     */
    @JSMethod
    public void pay(final String orderInfo, final JSCallback callback) {
        Log.d(TAG, "pay: " + orderInfo);
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Log.d(TAG, "pay: " + result);
                callback.invoke(result);
            }
        }).start();
    }
}
