/*
 * Puts the stored token into a request's Authorization header before the default Weex HTTP adapter
 * sends it. This happens only when the request already has that header and the stored expiry, in
 * epoch seconds, is later than now.
 */
package com.mivilix.moka.adapter;

import android.content.SharedPreferences;

import com.mivilix.moka.module.PreferenceModule;
import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;

import java.util.Objects;

public class HttpAdapter extends DefaultWXHttpAdapter {

    @Override
    public void sendRequest(final WXRequest request, IWXHttpAdapter.OnHttpListener listener) {
        if (request.paramMap.get("Authorization") != null) {
            SharedPreferences sharedPreferences = PreferenceModule.getSharedPreferences();
            String token = sharedPreferences.getString("token", null);
            // A missing ttl falls back to "0", which is already past, so the header is left as the
            // page set it.
            long ttl = Long.parseLong(Objects.requireNonNull(sharedPreferences.getString("ttl", "0")));
            if (token != null && ttl > (System.currentTimeMillis() / 1000)) {
                request.paramMap.put("Authorization", token);
            }
        }
        super.sendRequest(request, listener);
    }
}
