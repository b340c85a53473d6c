// Stand-in for the Weex SDK's IWXHttpAdapter, written for this project (not the real engine).
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

public interface IWXHttpAdapter {
    void sendRequest(WXRequest request, OnHttpListener listener);

    interface OnHttpListener {
        void onHttpFinish(WXResponse response);
    }
}
