/*
 * Receives the replies that the WeChat app sends back by intent, decodes them with the SDK and
 * forwards each one to the current WechatModule, then closes. It builds its own API object from
 * this activity rather than reusing the module's static one. If no module exists yet, the reply is
 * dropped, but the activity still finishes.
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "WXEntryActivity";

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


        // setIntent makes getIntent return the new intent, so the handleIntent below decodes the
        // latest reply instead of the one the activity was created with.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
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
        // The activity finishes after every reply, even when no module was there to take it, so it
        // never stays open.
        finish();
    }
}
