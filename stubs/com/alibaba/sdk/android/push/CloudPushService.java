// Stand-in for the Alibaba Cloud push client's CloudPushService, written for this project; not the real SDK.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    // Gives this install a device id kept across starts; a non-null callback gets onSuccess(id).
    void register(Context context, CommonCallback callback);

    // The registered device id, or null before register.
    String getDeviceId();
}
