// Stand-in for the Alibaba Cloud push client's CommonCallback, written for this project; not the real SDK.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
