/*
 * On any broadcast it receives, it creates the open SDK API for the configured app id and
 * registers that id with it; the intent's contents are ignored.
 */
package com.mivilix.moka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatReceiver extends BroadcastReceiver {

  private static final String TAG = "WechatReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "onReceive: ");
    String appId = BuildConfig.WECHAT_APP_ID;
    WXAPIFactory.createWXAPI(context, appId, true).registerApp(appId);
  }
}
