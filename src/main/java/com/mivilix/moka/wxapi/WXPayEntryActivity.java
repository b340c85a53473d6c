/*
 * Handles payment replies in the same way as the entry activity. The SDK decodes the incoming
 * intent, each reply goes to the current WechatModule's onResp, which matches a PayResp to the
 * stored pay callback, and the activity then closes. Its log tag differs from its class name.
 */
package com.mivilix.moka.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mivilix.moka.BuildConfig;
import com.mivilix.moka.module.WechatModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg";

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        api = WXAPIFactory.createWXAPI(this, BuildConfig.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");
        setIntent(intent);
        // Passes the new intent directly. After setIntent this is the same object that getIntent
        // would return.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq: ");
        WechatModule module = WechatModule.getInstance();
        if (module != null) {
            module.onReq(req);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: ");
        WechatModule module = WechatModule.getInstance();
        if (module != null) {
            module.onResp(resp);
        }
        // Finishing after every reply, with or without a module to receive it, keeps this activity
        // from staying on screen.
        finish();
    }
}
