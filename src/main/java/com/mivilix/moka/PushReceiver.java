/*
 * Turns each incoming push message into a map holding its title. When the content is JSON with a
 * data object, the map also holds that object's type and hash strings. The map is then fired as
 * the global event "aliPush" on every SDK instance the Weex manager holds, so each open page can
 * react.
 */
package com.mivilix.moka;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.util.HashMap;
import java.util.Map;

public class PushReceiver extends MessageReceiver {

  private static final String TAG = "PushReceiver";

  @Override
  protected void onMessage(Context context, CPushMessage cPushMessage) {
    Log.d(TAG, "onMessage: " + cPushMessage.getContent());
    Map<String, Object> message = new HashMap<>();
    message.put("title", cPushMessage.getTitle());
    try {
      JSONObject object = JSONObject.parseObject(cPushMessage.getContent());
      object = object.getJSONObject("data");
      message.put("type", object.getString("type"));
      message.put("hash", object.getString("hash"));
    } catch (RuntimeException e) {
      // Content that is no JSON or has no data object still reaches the pages, with its title.
      Log.w(TAG, "onMessage: ", e);
    }

    // The instances come from the SDK manager's own map, not from PageActivity's list.
    for (WXSDKInstance instance : WXSDKManager.getInstance().getAllInstanceMap().values()) {
      instance.fireGlobalEventCallback("aliPush", message);
    }
  }
}
